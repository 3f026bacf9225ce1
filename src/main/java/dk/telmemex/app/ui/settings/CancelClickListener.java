/*
 * Turns a view click into a call to SettingsActivity.onCancelClick with the clicked view; the
 * private constructor leaves create as the only factory.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private CancelClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new CancelClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onCancelClick(view);
    }
}
