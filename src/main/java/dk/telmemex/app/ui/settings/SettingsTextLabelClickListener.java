/*
 * Click listener that hands the clicked view to SettingsActivity.handleTextLabelClicked; it is
 * made only through create and keeps a strong reference to that activity.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

final class SettingsTextLabelClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private SettingsTextLabelClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new SettingsTextLabelClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.handleTextLabelClicked(v);
    }
}
