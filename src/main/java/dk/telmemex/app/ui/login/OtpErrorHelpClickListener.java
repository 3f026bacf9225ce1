/*
 * Click handler for the help action shown with an invalid-code error; it opens the
 * verification-failed screen through SignupErrorNavigator using the fragment's context.
 */
package dk.telmemex.app.ui.login;

import android.view.View;

import dk.telmemex.app.util.SignupErrorNavigator;

final class OtpErrorHelpClickListener implements View.OnClickListener {
    private final OtpFragment owner;

    private OtpErrorHelpClickListener(OtpFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(OtpFragment owner) {
        return new OtpErrorHelpClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        SignupErrorNavigator.showVerificationFailed(owner.getContext());
    }
}
