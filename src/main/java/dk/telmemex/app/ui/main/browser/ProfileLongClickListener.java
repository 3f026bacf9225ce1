/*
 * Long-click listener that expands the activity's bottom sheet and returns true, which tells
 * Android the long press was consumed, so no normal click follows it.
 */
package dk.telmemex.app.ui.main.browser;

import android.view.View;

final class ProfileLongClickListener implements View.OnLongClickListener {
    private final BrowserProfileActivity activity;

    private ProfileLongClickListener(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnLongClickListener create(final BrowserProfileActivity activity) {
        return new ProfileLongClickListener(activity);
    }

    @Override public boolean onLongClick(final View view) {
        activity.expandBottomSheet();
        return true;
    }
}
