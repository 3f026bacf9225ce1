package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Forwards clicks to EditProfileActivity.deleteSelectedPhoto. The listener keeps a strong
 * reference to the activity it was created for.
 */
final class BottomSheetSaveClickListener implements View.OnClickListener {
    private final EditProfileActivity activity;

    private BottomSheetSaveClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditProfileActivity activity) {
        return new BottomSheetSaveClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.deleteSelectedPhoto();
    }
}
