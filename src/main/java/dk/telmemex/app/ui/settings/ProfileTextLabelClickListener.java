package dk.telmemex.app.ui.settings;

import android.view.View;

import dk.telmemex.app.util.SignupErrorNavigator;

/**
 * Opens the sign-up help (SignupErrorNavigator.showHelp) on click. The listener keeps a strong
 * reference to the activity it was created for.
 */
final class ProfileTextLabelClickListener implements View.OnClickListener {
    private final EditProfileActivity activity;

    private ProfileTextLabelClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditProfileActivity activity) {
        return new ProfileTextLabelClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        SignupErrorNavigator.showHelp(activity.getApplicationContext());
    }
}
