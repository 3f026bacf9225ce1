/*
 * Passes each focus gain or loss on a view to SettingsActivity.onFocusChange with the view and its
 * new focus state; instances come only from the static create factory.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

final class SettingsFocusListener implements View.OnFocusChangeListener {
    private final SettingsActivity activity;

    private SettingsFocusListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnFocusChangeListener create(SettingsActivity activity) {
        return new SettingsFocusListener(activity);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.activity.onFocusChange(view, hasFocus);
    }
}
