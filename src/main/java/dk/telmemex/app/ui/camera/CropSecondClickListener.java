package dk.telmemex.app.ui.camera;

import android.view.View;

/**
 * Toggles the hints pager of the captured activity, which it holds strongly.
 */
final class CropSecondClickListener implements View.OnClickListener {

    private final CropActivity activity;

    private CropSecondClickListener(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new CropSecondClickListener(activity);
    }

    @Override public void onClick(View v) {
        activity.hintsPager.onHintsChanged();
    }
}
