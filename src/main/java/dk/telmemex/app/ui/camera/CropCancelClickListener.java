/*
 * Click listener built by create and bound to one CropActivity.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

/**
 * Closes the crop screen without a result (CropActivity.finishWithResult(false, null)). It holds
 * the captured activity strongly.
 */
final class CropCancelClickListener implements View.OnClickListener {

    private final CropActivity activity;

    private CropCancelClickListener(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new CropCancelClickListener(activity);
    }

    @Override public void onClick(View v) {
        // The clicked view is ignored, so any view given this listener cancels the same activity,
        // and every click calls finishWithResult again.
        activity.finishWithResult(false, null);
    }
}
