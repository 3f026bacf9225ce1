package dk.telmemex.app.ui.main.browser;

import android.app.Dialog;
import android.content.DialogInterface;

final class ProfileDialogDismissListener implements DialogInterface.OnDismissListener {
    private final BrowserProfileActivity activity;
    private final Dialog dialog;

    private ProfileDialogDismissListener(final BrowserProfileActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public static DialogInterface.OnDismissListener create(final BrowserProfileActivity activity, final Dialog dialog) {
        return new ProfileDialogDismissListener(activity, dialog);
    }

    /**
     * Closes both the dialog captured at creation and the interface that was dismissed, which need
     * not be the same object.
     */
    @Override public void onDismiss(final DialogInterface d) {
        if (dialog != null) {
            dialog.dismiss();
        }
        d.dismiss();
        activity.hideBottomSheet();
    }
}
