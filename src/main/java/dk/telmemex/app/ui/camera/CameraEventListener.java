/*
 * Receives the camera view's callbacks for CameraActivity. When the camera opens, it posts
 * CameraOpenedRunnable to the UI thread to enable the buttons. A JPEG becomes a PendingImage with
 * the current facing and the orientation captured at the tap, and then opens the crop screen.
 * Closed and YUV events are only logged. Exceptions are logged, and in debug builds they are also
 * shown as a toast.
 */
package dk.telmemex.app.ui.camera;

import android.graphics.YuvImage;

import dk.telmemex.app.App;
import dk.telmemex.app.logging.Logger;

class CameraEventListener extends com.flurgle.camerakit.CameraListener {

    /**
     * Package-private so the runnables created here can reach the activity's views.
     */
    final CameraActivity activity;

    CameraEventListener(CameraActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCameraOpened() {
        Logger.debug("CameraActivity", "onCameraOpened");
        activity.runOnUiThread(CameraOpenedRunnable.create(this));
    }

    @Override
    public void onCameraClosed() {
        Logger.debug("CameraActivity", "onCameraClosed");
    }

    @Override
    public void onPictureTaken(byte[] imageBytes) {
        Logger.debug("CameraActivity", "onPictureTaken JPEG");
        CameraTrackingHelper.trackImageSelectedCamera(activity.openedFrom);
        PendingImage pendingImage = new PendingImage();
        pendingImage.bytes = imageBytes;
        pendingImage.cameraFacing = activity.facingMode;
        // Uses capturedOrientation from the capture tap, not the current deviceOrientation.
        pendingImage.rotationDegrees = activity.capturedOrientation;
        activity.hideBusy(true);
        activity.openCropScreen(ImageSource.CAMERA, pendingImage);
    }

    @Override
    public void onPictureTaken(YuvImage image) {
        Logger.debug("CameraActivity", "onPictureTaken YUV");
    }

    @Override
    public void onException(Exception ex, boolean recoverable) {
        Logger.error("CameraActivity", "onException", ex);
        if (App.getAppInfo().isDebug()) {
            activity.runOnUiThread(ExceptionRunnable.create(this, recoverable, ex));
        }
    }
}
