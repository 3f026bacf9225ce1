/*
 * Dialog button listener that calls rejectProfile on the activity for whichever button it is
 * attached to; neither the dialog nor the button index is read.
 */
package dk.telmemex.app.ui.main.browser;

import android.content.DialogInterface;

final class ProfileOkClickListener implements DialogInterface.OnClickListener {
    private final BrowserProfileActivity activity;

    private ProfileOkClickListener(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(final BrowserProfileActivity activity) {
        return new ProfileOkClickListener(activity);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.rejectProfile();
    }
}
