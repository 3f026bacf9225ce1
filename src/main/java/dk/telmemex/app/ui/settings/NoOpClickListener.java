/*
 * One shared click listener, built once in a static field, that hands every clicked view to the
 * static SettingsActivity.onNoOpClick.
 */
package dk.telmemex.app.ui.settings;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    private static final NoOpClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        SettingsActivity.onNoOpClick(view);
    }
}
