/*
 * Shows one mail, chosen by the id in its MailParams extra, as Markdown with a progress bar while
 * the body is missing. The mail is first read from the shared MailManager when the content is
 * inflated, then refreshed through onMailsChanged while the screen is resumed. updateMail switches
 * between progress bar and body, fading between them except when a body arrives before any mail
 * was held. Leaving by back returns a MailResult extra with RESULT_OK to the caller.
 */
package dk.telmemex.app.ui.main.chat.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mukesh.MarkdownView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.MailManager;
import dk.telmemex.app.model.Mail;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;

import java.io.Serializable;
import java.util.List;

public class MailActivity extends BaseActivity implements MailManager.MailManagerListener {

    /**
     * Both arguments are checked for null before the intent is built, and the params travel under
     * the same key that onCreate reads back.
     */
    public static Intent newIntent(@NonNull Context context, @NonNull MailParams params) {
        ExtrasHelper.requireNonNull(context);
        ExtrasHelper.requireNonNull(params);
        Intent intent = new Intent(context, MailActivity.class);
        intent.putExtra("MailActivity.argParams", params);
        return intent;
    }

    private MailParams params;
    private MailManager manager;
    private View progressBar;
    private MarkdownView markdownView;
    private Mail mail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // inflateContent and the listener callbacks depend on params and manager, so both are
        // assigned here ahead of super.onCreate.
        params = ExtrasHelper.getSerializable(this, "MailActivity.argParams");
        manager = App.getSession().getManager().getMailManager();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail_activity,parent);


        progressBar = view.findViewById(R.id.mail_activity_body_progressbar);
        markdownView = (MarkdownView) view.findViewById(R.id.mail_activity_body_markdownview);
        markdownView.setOpenUrlInBrowser(true);

        progressBar.setVisibility(View.VISIBLE);

        // On first inflation this.mail is still null, so a mail that already has a body appears
        // without animation; a null lookup result is logged by updateMail and the progress bar
        // stays shown.
        this.updateMail(this.mail, manager.findMail(params.mailId, null).getResult());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so mail updates arrive only while this screen is in
        // the foreground.
        manager.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        manager.removeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back always reports Action.None with RESULT_OK, echoing the params the screen was opened
        // with.
        finishWithResult(new MailResult(params, MailResult.Action.None));
    }

    private void finishWithResult(@NonNull MailResult result) {
        Intent intent = new Intent();
        ExtrasHelper.putSerializable(intent, "MailActivity.argResult", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * oldMail decides the transition: null means nothing was shown yet, so the views switch
     * instantly, and otherwise they cross-fade. The new mail becomes the held one only when it is
     * non-null.
     */
    private void updateMail(@Nullable Mail oldMail, @Nullable Mail updatedMail) {
        if (updatedMail == null) {
            Logger.error("MailActivity", "Awkward, got empty updatedMail",
                    new NullPointerException("updatedMail"));
            return;
        }

        if (!updatedMail.hasBody()) {
            // Mail is loading
            ViewAnimator.fadeOut(markdownView);
            ViewAnimator.fadeIn(progressBar);
        } else  {
            // Mail has body, display it
            String body = updatedMail.getBody();
            // The CSS string resource is prepended to the Markdown text so the body is rendered
            // with it.
            markdownView.setMarkDownText(getString(R.string.CSS_FONT_ANDROID) + body);

            if (oldMail == null) {
                // Same as below except without animation
                markdownView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                // Fade via animation
                ViewAnimator.fadeIn(markdownView);
                ViewAnimator.fadeOut(progressBar);
            }
        }
        this.mail = updatedMail;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onMailsChanged(List<Mail> oldMails, @NonNull List<Mail> newMails, boolean hasMore, boolean loading, @Nullable Bundle webData) {
        for (Mail mail : newMails) {
            // Matching is by the id this screen was opened with, so every entry in newMails with
            // that id triggers its own update, even before the first one was found.
            if (mail.getId().equals(params.mailId)) {
                Logger.verbose("MailActivity", "Updating currently open Mail: ["+this.mail+"]  ->  ["+mail+"]");
                updateMail(this.mail,mail);
            }
        }
    }

    @Override
    public void onError(ServiceCallback.ServiceErrorType error, @Nullable Bundle webData) {
        showError("MailActivity", error);
    }


    /**
     * Serializable so it can be carried as an intent extra; mailId is required and is matched
     * against mail ids in onMailsChanged.
     */
    public static class MailParams implements Serializable {
        public final String mailId;

        public MailParams(@NonNull String mailId) {
            ExtrasHelper.requireNonNull(mailId);
            this.mailId = mailId;
        }
    }

    /**
     * Result sent back under MailActivity.argResult, pairing the params the screen was opened with
     * and what happened to the mail.
     */
    public static class MailResult implements Serializable {
        public enum Action {
            None,
            Deleted
        }

        public final MailParams params;
        public final Action action;

        public MailResult(@NonNull MailParams params, @NonNull Action action)
        {
            ExtrasHelper.requireNonNull(params);
            ExtrasHelper.requireNonNull(action);

            this.params = params;
            this.action = action;
        }
    }
}
