/*
 * Dismiss listener that reads the status of the activity's profile field at the moment the dialog
 * closes, not at creation, and passes it to checkStatusButton, whichever way the dialog was
 * closed.
 */
package dk.telmemex.app.ui.main.browser;

import android.content.DialogInterface;

final class ProfileCancelDismissListener implements DialogInterface.OnDismissListener {
    private final BrowserProfileActivity activity;

    private ProfileCancelDismissListener(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(final BrowserProfileActivity activity) {
        return new ProfileCancelDismissListener(activity);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Checks the button of the profile's status again whenever this dialog closes.
        activity.checkStatusButton(activity.profile.getStatus());
    }
}
