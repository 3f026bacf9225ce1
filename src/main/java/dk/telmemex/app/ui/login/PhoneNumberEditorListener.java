/*
 * Keyboard submit on the phone number field hides the keyboard and clicks the next button, so it
 * takes the same path as a tap; callOnClick returns whether a click listener ran.
 */
package dk.telmemex.app.ui.login;

import android.widget.EditText;

import dk.telmemex.app.util.KeyboardUtils;

final class PhoneNumberEditorListener implements KeyboardUtils.OnSubmitListener {
    private final PhoneNumberFragment owner;

    private PhoneNumberEditorListener(PhoneNumberFragment owner) {
        this.owner = owner;
    }

    public static KeyboardUtils.OnSubmitListener create(PhoneNumberFragment owner) {
        return new PhoneNumberEditorListener(owner);
    }

    @Override
    public boolean onSubmit(EditText view) {
        KeyboardUtils.hideKeyboard(owner.phoneNumberField);
        return owner.nextButton.callOnClick();
    }
}
