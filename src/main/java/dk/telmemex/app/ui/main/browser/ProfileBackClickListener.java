/*
 * Click listener that passes any click to the activity's onBackPressed, so the view it is attached
 * to acts like the system back button; instances are built only through create.
 */
package dk.telmemex.app.ui.main.browser;

import android.view.View;

final class ProfileBackClickListener implements View.OnClickListener {
    private final BrowserProfileActivity activity;

    private ProfileBackClickListener(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final BrowserProfileActivity activity) {
        return new ProfileBackClickListener(activity);
    }

    @Override public void onClick(final View view) {
        activity.onBackPressed();
    }
}
