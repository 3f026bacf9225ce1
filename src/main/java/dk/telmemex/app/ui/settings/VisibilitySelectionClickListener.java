package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Forwards clicks to EditProfileActivity.onCameraButtonClick. The listener keeps a strong
 * reference to the activity it was created for.
 */
final class VisibilitySelectionClickListener implements View.OnClickListener {
    private final EditProfileActivity activity;

    private VisibilitySelectionClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditProfileActivity activity) {
        return new VisibilitySelectionClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onCameraButtonClick();
    }
}
