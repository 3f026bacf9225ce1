/*
 * Holds the settings activity and passes each click, with the clicked view, to its
 * onMembershipClick.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Routes membership button clicks to the activity's onMembershipClick. Instances come only from
 * create().
 */
final class MembershipClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private MembershipClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new MembershipClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        // The activity is held by this listener for as long as the view keeps the listener.
        this.activity.onMembershipClick(view);
    }
}
