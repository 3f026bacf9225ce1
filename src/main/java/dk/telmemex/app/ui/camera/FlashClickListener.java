/*
 * Forwards flash button taps to toggleFlash, which cycles the mode, applies it and saves it. The
 * button stays enabled throughout.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

final class FlashClickListener implements View.OnClickListener {

    private final CameraActivity activity;


    private FlashClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CameraActivity activity) {
        return new FlashClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.toggleFlash();
    }

}
