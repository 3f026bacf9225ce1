/*
 * Click listener that toggles the profile activity's bottom sheet on every click of the view it is
 * attached to, using the activity captured through the static create method.
 */
package dk.telmemex.app.ui.main.browser;

import android.view.View;

final class ProfileActionClickListener implements View.OnClickListener {
    private final BrowserProfileActivity activity;

    private ProfileActionClickListener(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final BrowserProfileActivity activity) {
        return new ProfileActionClickListener(activity);
    }

    @Override public void onClick(final View view) {
        activity.toggleBottomSheet();
    }
}
