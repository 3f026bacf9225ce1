/*
 * Dismiss listener that calls dismiss on the closing dialog again and then hides the activity's
 * bottom sheet, so closing the dialog in any way also closes the sheet.
 */
package dk.telmemex.app.ui.main.browser;

import android.content.DialogInterface;

final class ProfileDismissListener implements DialogInterface.OnDismissListener {
    private final BrowserProfileActivity activity;

    private ProfileDismissListener(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(final BrowserProfileActivity activity) {
        return new ProfileDismissListener(activity);
    }

    @Override public void onDismiss(final DialogInterface dialog) {
        dialog.dismiss();
        activity.hideBottomSheet();
    }
}
