package dk.telmemex.app.ui.settings;

import android.view.View;

import dk.telmemex.app.util.KeyboardUtils;

/**
 * Hides the keyboard when the view loses focus. The listener keeps a strong
 * reference to the activity it was created for.
 */
final class ProfileFocusForwarder implements View.OnFocusChangeListener {
    private final EditProfileActivity activity;

    private ProfileFocusForwarder(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnFocusChangeListener create(EditProfileActivity activity) {
        return new ProfileFocusForwarder(activity);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(activity, v);
        }
    }
}
