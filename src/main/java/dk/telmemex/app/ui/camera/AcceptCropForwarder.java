/*
 * Click listener that forwards each click to a newly built AcceptCropClickListener for the same
 * activity.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

/**
 * Accepts the crop through AcceptCropClickListener with the captured activity, which it holds
 * strongly.
 */
final class AcceptCropForwarder implements View.OnClickListener {

    private final CropActivity activity;

    private AcceptCropForwarder(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new AcceptCropForwarder(activity);
    }

    @Override public void onClick(View v) {
        // A new delegate is created per click, so no instance state of the delegate carries over
        // between clicks.
        AcceptCropClickListener.create(activity).onClick(v);
    }
}
