package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Forwards clicks to EditProfileActivity.onAvatarEditClick. The listener keeps a strong
 * reference to the activity it was created for.
 */
final class MoreProfileButtonClickListener implements View.OnClickListener {
    private final EditProfileActivity activity;

    private MoreProfileButtonClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditProfileActivity activity) {
        return new MoreProfileButtonClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onAvatarEditClick();
    }
}
