package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Forwards clicks to EditProfileActivity.hideBottomSheet. The listener keeps a strong
 * reference to the activity it was created for.
 */
final class BottomSheetCancelClickListener implements View.OnClickListener {
    private final EditProfileActivity activity;

    private BottomSheetCancelClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EditProfileActivity activity) {
        return new BottomSheetCancelClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.hideBottomSheet();
    }
}
