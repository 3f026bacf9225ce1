/*
 * Click listener that passes the clicked view to SettingsActivity.handleNotificationsButtonClick
 * on the activity given to create, which it keeps strongly referenced for its whole life.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

final class NotificationsButtonClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private NotificationsButtonClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new NotificationsButtonClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.handleNotificationsButtonClick(v);
    }
}
