package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Forwards clicks to EditProfileActivity.onGalleryButtonClick. The listener keeps a
 * strong reference to the activity it was created for.
 */
final class FacebookImportClickListener implements View.OnClickListener {
    private final EditProfileActivity activity;

    private FacebookImportClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditProfileActivity activity) {
        return new FacebookImportClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onGalleryButtonClick();
    }
}
