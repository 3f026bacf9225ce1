/*
 * Click listener built by create and bound to one CropActivity.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

/**
 * Returns to the image source (CropActivity.returnImageSource) of the captured activity, which it
 * holds strongly.
 */
final class ReturnToSourceClickListener implements View.OnClickListener {

    private final CropActivity activity;

    private ReturnToSourceClickListener(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new ReturnToSourceClickListener(activity);
    }

    @Override public void onClick(View v) {
        // The clicked view is ignored, and every click, including a repeated one, calls
        // returnImageSource on the same activity.
        activity.returnImageSource();
    }
}
