/*
 * Disables the facing button before toggling, so further taps do nothing until
 * CameraOpenedRunnable re-enables it on the next onCameraOpened.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

final class FacingClickListener implements View.OnClickListener {

    private final CameraActivity activity;


    private FacingClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CameraActivity activity) {
        return new FacingClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.facingButton.setEnabled(false);
        activity.toggleCameraFacing();
    }

}
