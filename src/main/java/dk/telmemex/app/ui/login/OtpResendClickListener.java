/*
 * Handler for the send-new-code button: it pops back to the phone number step, where a new code
 * can be requested.
 */
package dk.telmemex.app.ui.login;

import android.view.View;

final class OtpResendClickListener implements View.OnClickListener {
    private final OtpFragment owner;

    private OtpResendClickListener(OtpFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(OtpFragment owner) {
        return new OtpResendClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.getCallback().popFragment();
    }
}
