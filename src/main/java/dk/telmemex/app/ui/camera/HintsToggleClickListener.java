/*
 * Click listener built by create and bound to one CropActivity.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

/**
 * Toggles the hints pager of the captured activity, which it holds strongly.
 */
final class HintsToggleClickListener implements View.OnClickListener {

    private final CropActivity activity;

    private HintsToggleClickListener(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new HintsToggleClickListener(activity);
    }

    @Override public void onClick(View v) {
        // Reads hintsPager at each click, so a pager assigned after create is still the one
        // toggled.
        activity.hintsPager.onHintsChanged();
    }
}
