/*
 * Stateless switch listener that passes each checked change, with the button that fired it, to the
 * static SettingsActivity.persistMatchPreferences.
 */
package dk.telmemex.app.ui.settings;

import android.widget.CompoundButton;

final class CheckedChangeForwarder implements CompoundButton.OnCheckedChangeListener {
    /**
     * One shared instance serves every button, since it holds no state.
     */
    private static final CheckedChangeForwarder INSTANCE = new CheckedChangeForwarder();

    private CheckedChangeForwarder() {
    }

    public static CompoundButton.OnCheckedChangeListener get() {
        return INSTANCE;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsActivity.persistMatchPreferences(buttonView, isChecked);
    }
}
