package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Routes profile field clicks to the activity's onProfileFieldClick. Instances come only from
 * create().
 */
final class ProfileFieldClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private ProfileFieldClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new ProfileFieldClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onProfileFieldClick(view);
    }
}
