/*
 * Click handler for the next button that calls submitPhoneNumber, which checks the number and
 * requests a code.
 */
package dk.telmemex.app.ui.login;

import android.view.View;

final class PhoneNumberClickListener implements View.OnClickListener {
    private final PhoneNumberFragment owner;

    private PhoneNumberClickListener(PhoneNumberFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(PhoneNumberFragment owner) {
        return new PhoneNumberClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.submitPhoneNumber();
    }
}
