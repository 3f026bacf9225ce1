/*
 * Connects the postal code save button to SettingsActivity.savePostalCode, which checks the typed
 * code, looks it up and sends it. The button's long press is wired separately in bindViews.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Forwards clicks to SettingsActivity.savePostalCode with the clicked view. The listener holds a
 * strong reference to its activity.
 */
final class SavePostalCodeClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private SavePostalCodeClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new SavePostalCodeClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.savePostalCode(v);
    }
}
