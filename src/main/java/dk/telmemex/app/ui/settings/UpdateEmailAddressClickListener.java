package dk.telmemex.app.ui.settings;

import android.view.View;

/**
 * Forwards clicks to SettingsActivity.handleUpdateEmailAddressButton. The listener holds a strong
 * reference to the activity passed to create.
 */
final class UpdateEmailAddressClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    private UpdateEmailAddressClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivity activity) {
        return new UpdateEmailAddressClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.handleUpdateEmailAddressButton(v);
    }
}
