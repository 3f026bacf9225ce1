/*
 * Finishes the camera screen when its close button is tapped. No result is set, so the caller
 * receives RESULT_CANCELED.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private final CameraActivity activity;


    private CloseClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CameraActivity activity) {
        return new CloseClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
