package dk.telmemex.app.ui.settings;

import android.view.View;

final class LongClickForwarder implements View.OnLongClickListener {
    private final SettingsActivity activity;

    private LongClickForwarder(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnLongClickListener create(SettingsActivity activity) {
        return new LongClickForwarder(activity);
    }

    /**
     * Returns resendPostalCode's result, which tells Android whether the long click was consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return activity.resendPostalCode(v);
    }
}
