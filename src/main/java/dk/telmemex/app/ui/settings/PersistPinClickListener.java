package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Forwards clicks to SettingsActivity.persistPin with the clicked view. The listener holds a
 * strong reference to its activity.
 */
final class PersistPinClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private PersistPinClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new PersistPinClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.persistPin(v);
    }
}
