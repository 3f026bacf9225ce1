package dk.telmemex.app.ui.camera;

import android.view.View;

/**
 * Forwards clicks to CropActivity.onFirstClick with the captured activity, which it holds
 * strongly.
 */
final class CropFirstClickListener implements View.OnClickListener {

    private final CropActivity activity;

    private CropFirstClickListener(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new CropFirstClickListener(activity);
    }

    @Override public void onClick(View v) {
        CropActivity.onFirstClick(activity, v);
    }
}
