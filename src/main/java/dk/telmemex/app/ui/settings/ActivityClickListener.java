package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Routes clicks to the activity's onActivityClick. Instances come only from create().
 */
final class ActivityClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private ActivityClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new ActivityClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onActivityClick(view);
    }
}
