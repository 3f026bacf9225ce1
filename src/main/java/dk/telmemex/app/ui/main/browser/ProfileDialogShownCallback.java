/*
 * Charm listener that passes the dialog on which the charm was requested to the activity's
 * showCharmPurchaseDialog, together with the cancelable flag fixed at creation, so every call from
 * one instance passes the same flag.
 */
package dk.telmemex.app.ui.main.browser;

import android.app.Dialog;

import dk.telmemex.app.ui.widget.dialog.DialogHelper;

final class ProfileDialogShownCallback implements DialogHelper.SendCharmListener {
    private final BrowserProfileActivity activity;
    private final boolean cancelable;

    private ProfileDialogShownCallback(final BrowserProfileActivity activity, final boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    public static DialogHelper.SendCharmListener create(final BrowserProfileActivity activity, final boolean cancelable) {
        return new ProfileDialogShownCallback(activity, cancelable);
    }

    @Override public void onSendCharm(final Dialog dialog) {
        activity.showCharmPurchaseDialog(cancelable, dialog);
    }
}
