/*
 * Forwards taps on the crop screen's hints toggle to onHintsChanged on the hints pager. That pager
 * is CropActivity's package-visible field, assigned in setupContent.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

final class ToggleHintsClickListener implements View.OnClickListener {

    private final CropActivity activity;


    private ToggleHintsClickListener(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new ToggleHintsClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.hintsPager.onHintsChanged();
    }

}
