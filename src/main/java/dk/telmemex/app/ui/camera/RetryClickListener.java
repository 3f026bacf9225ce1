/*
 * Retry on the crop screen behaves like back. returnImageSource finishes with code 923 and the
 * current source, so CameraActivity restarts the camera or reopens the gallery picker.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    private final CropActivity activity;


    private RetryClickListener(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new RetryClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.returnImageSource();
    }

}
