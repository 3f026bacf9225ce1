/*
 * Dialog button listener that ignores the dialog and the button index and runs checkStatusButton
 * again with the current status of the activity's profile.
 */
package dk.telmemex.app.ui.main.browser;

import android.content.DialogInterface;

final class ProfileNegativeClickListener implements DialogInterface.OnClickListener {
    private final BrowserProfileActivity activity;

    private ProfileNegativeClickListener(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(final BrowserProfileActivity activity) {
        return new ProfileNegativeClickListener(activity);
    }

    @Override public void onClick(final DialogInterface dialog, final int which) {
        activity.checkStatusButton(activity.profile.getStatus());
    }
}
