/*
 * Click handler for the next button that calls the fragment's submitCode, which checks and
 * validates the entered code.
 */
package dk.telmemex.app.ui.login;

import android.view.View;

final class OtpNextClickListener implements View.OnClickListener {
    private final OtpFragment owner;

    private OtpNextClickListener(OtpFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(OtpFragment owner) {
        return new OtpNextClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.submitCode();
    }
}
