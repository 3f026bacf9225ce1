/*
 * Focus listener that forwards both gaining and losing focus, with the view and flag, to
 * SettingsActivity.handleMatchEditBoxFocusChanged, keeping a strong reference to that activity.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

final class MatchEditBoxFocusListener implements View.OnFocusChangeListener {
    private final SettingsActivity activity;

    private MatchEditBoxFocusListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static View.OnFocusChangeListener create(SettingsActivity activity) {
        return new MatchEditBoxFocusListener(activity);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.handleMatchEditBoxFocusChanged(v, hasFocus);
    }
}
