/*
 * Closing the crop screen calls finishWithResult(false, null), which sets result code 928.
 * CameraActivity answers 928 by finishing too, so close leaves both screens.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

final class CropCloseClickListener implements View.OnClickListener {

    private final CropActivity activity;


    private CropCloseClickListener(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new CropCloseClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.finishWithResult(false, null);
    }

}
