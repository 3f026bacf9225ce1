/*
 * Click listener that toggles the profile activity's bottom sheet on every click of its view; like
 * the other listeners here it is built only through create.
 */
package dk.telmemex.app.ui.main.browser;

import android.view.View;

final class ProfileClickListener implements View.OnClickListener {
    private final BrowserProfileActivity activity;

    private ProfileClickListener(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final BrowserProfileActivity activity) {
        return new ProfileClickListener(activity);
    }

    @Override public void onClick(final View view) {
        activity.toggleBottomSheet();
    }
}
