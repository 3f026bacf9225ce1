/*
 * Keyboard submit on the code field hides the keyboard and clicks the next button, so it runs the
 * same submitCode path; callOnClick returns whether a click listener ran.
 */
package dk.telmemex.app.ui.login;

import android.widget.EditText;

import dk.telmemex.app.util.KeyboardUtils;

final class OtpEditorListener implements KeyboardUtils.OnSubmitListener {
    private final OtpFragment owner;

    private OtpEditorListener(OtpFragment owner) {
        this.owner = owner;
    }

    public static KeyboardUtils.OnSubmitListener create(OtpFragment owner) {
        return new OtpEditorListener(owner);
    }

    @Override
    public boolean onSubmit(EditText field) {
        KeyboardUtils.hideKeyboard(owner.codeField);
        return owner.nextButton.callOnClick();
    }
}
