/*
 * Enables the capture, flash and facing buttons once the camera has opened. CameraEventListener
 * posts it through runOnUiThread, so these view changes run on the UI thread.
 */
package dk.telmemex.app.ui.camera;

final class CameraOpenedRunnable implements Runnable {

    private final CameraEventListener owner;


    private CameraOpenedRunnable(CameraEventListener listener) {
        this.owner = listener;
    }

    public static Runnable create(CameraEventListener listener) {
        return new CameraOpenedRunnable(listener);
    }

    @Override
    public void run() {
        owner.activity.captureButton.setEnabled(true);
        owner.activity.flashButton.setEnabled(true);
        owner.activity.facingButton.setEnabled(true);
    }

}
