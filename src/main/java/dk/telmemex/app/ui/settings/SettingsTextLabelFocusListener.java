/*
 * Focus listener that calls SettingsActivity.resetTextLabel with the view and its new focus state
 * on both gain and loss of focus, keeping the activity strongly referenced.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

final class SettingsTextLabelFocusListener implements View.OnFocusChangeListener {
    private final SettingsActivity activity;

    private SettingsTextLabelFocusListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnFocusChangeListener create(SettingsActivity activity) {
        return new SettingsTextLabelFocusListener(activity);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.resetTextLabel(v, hasFocus);
    }
}
