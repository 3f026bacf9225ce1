package dk.telmemex.app.ui.main.browser;

import android.app.Dialog;

import dk.telmemex.app.ui.widget.dialog.DialogHelper;

final class ProfileDialogInputCallback implements DialogHelper.SendMessageListener {
    private final BrowserProfileActivity activity;
    private final Dialog dialog;

    private ProfileDialogInputCallback(final BrowserProfileActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public static DialogHelper.SendMessageListener create(final BrowserProfileActivity activity, final Dialog dialog) {
        return new ProfileDialogInputCallback(activity, dialog);
    }

    /**
     * The parameter shadows the field, so this.dialog is the dialog captured at creation and both
     * are closed before the charm is bought.
     */
    @Override public void onSend(final Dialog dialog, final String message) {
        activity.charmMessage = message;
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        dialog.dismiss();
        activity.hideBottomSheet();
        activity.purchaseManager.purchase(activity, 44, "dk.telmemex.app.iap.charm", new CharmPurchaseCallback(activity));
    }
}
