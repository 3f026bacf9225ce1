/*
 * Turns a View click into a call to SettingsActivity.onRootClick, which moves the focus to the
 * clicked view and so ends any edit in the fields.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Routes clicks to the activity's onRootClick. Instances come only from create().
 */
final class RootClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private RootClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new RootClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onRootClick(view);
    }
}
