/*
 * Dialog button listener that dismisses the dialog, hides the bottom sheet, and then starts the
 * incognito purchase through the activity's purchase manager, with IncognitoPurchaseCallback
 * receiving the result.
 */
package dk.telmemex.app.ui.main.browser;

import android.content.DialogInterface;

final class ProfilePositiveClickListener implements DialogInterface.OnClickListener {
    private final BrowserProfileActivity activity;

    private ProfilePositiveClickListener(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(final BrowserProfileActivity activity) {
        return new ProfilePositiveClickListener(activity);
    }

    @Override public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        activity.hideBottomSheet();
        activity.purchaseManager.purchase(activity, 44, "dk.telmemex.app.iap.incognito", new IncognitoPurchaseCallback(activity));
    }
}
