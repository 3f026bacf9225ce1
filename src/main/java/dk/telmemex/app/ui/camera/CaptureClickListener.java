/*
 * Starts a capture. It freezes the current device orientation for the photo, asks the camera view
 * for an image, shows the busy state and disables the capture button. That button stays off until
 * the camera next reports opened.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener {

    private final CameraActivity activity;


    private CaptureClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CameraActivity activity) {
        return new CaptureClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.capturedOrientation = activity.deviceOrientation;
        activity.cameraView.captureImage();
        activity.showBusy(true);
        activity.captureButton.setEnabled(false);
    }

}
