/*
 * Forwards a view click to SettingsActivity.onSaveClick with the clicked view; the private
 * constructor leaves the static create factory as the only source.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private SaveClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new SaveClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onSaveClick(view);
    }
}
