/*
 * Click handler for the mail list's retry button: it puts the fragment back into Loading, then
 * asks the fragment's MailManager to load mails again.
 */
package dk.telmemex.app.ui.main.chat.mail;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private final MailListFragment fragment;

    private RetryClickListener(MailListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MailListFragment fragment) {
        return new RetryClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        this.fragment.setState(MailListFragment.LoadingState.Loading);
        this.fragment.manager.loadMails(null);
    }
}
