/*
 * Keyboard submit listener built by create for one EditProfileActivity, which it holds strongly
 * and passes along when hiding the keyboard.
 */
package dk.telmemex.app.ui.settings;

import android.widget.EditText;

import dk.telmemex.app.util.KeyboardUtils;

/**
 * On keyboard submit, hides the keyboard and returns KeyboardUtils.hideKeyboard's answer
 * unchanged.
 */
final class ProfileTextValidator implements KeyboardUtils.OnSubmitListener {
    /**
     * Used only as the first argument to KeyboardUtils.hideKeyboard, together with the submitted
     * view.
     */
    private final EditProfileActivity activity;

    private ProfileTextValidator(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static KeyboardUtils.OnSubmitListener create(EditProfileActivity activity) {
        return new ProfileTextValidator(activity);
    }

    @Override
    public boolean onSubmit(EditText v) {
        return KeyboardUtils.hideKeyboard(activity, v);
    }
}
