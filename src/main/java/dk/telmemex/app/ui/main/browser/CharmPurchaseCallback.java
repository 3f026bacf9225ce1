/*
 * Receives the outcome of the charm purchase started by showCharmPurchaseDialog. Success hands the
 * purchase token to BrowserProfileActivity.sendCharm, which sends the charm to the backend. Cancel
 * and failure only log and show an error on the activity it holds.
 */
package dk.telmemex.app.ui.main.browser;

import dk.telmemex.app.R;
import dk.telmemex.app.inappbilling.Purchase;
import dk.telmemex.app.manager.PurchaseManager;
import dk.telmemex.app.logging.Logger;

class CharmPurchaseCallback implements PurchaseManager.PurchaseCallback {
    final BrowserProfileActivity activity;

    CharmPurchaseCallback(BrowserProfileActivity browserprofileactivity) {
        activity = browserprofileactivity;
    }

    @Override
    public void onSuccess(String sku, Purchase purchase) {
        Logger.verbose("BrowserProfileActivity", (new StringBuilder()).append("Purchase successful (").append(sku).append(")").toString());
        // sendCharm also reads the charmMessage stored before billing started, so the text typed
        // by the user is sent together with this token.
        activity.sendCharm(purchase.getToken());
    }

    @Override
    public void onCancelled(String sku, Purchase purchase) {
        Logger.verbose("BrowserProfileActivity", (new StringBuilder()).append("Purchase cancelled (").append(sku).append(")").toString());
        activity.showError("BrowserProfileActivity", activity.getString(R.string.IAP_ERROR_PURCHASE_CANCELLED_BY_USER));
    }

    @Override
    public void onFailure(String sku, Purchase result) {
        Logger.verbose("BrowserProfileActivity", (new StringBuilder()).append("Purchase failed (").append(sku).append(")").toString());
        activity.showError("BrowserProfileActivity", activity.getString(R.string.IAP_ERROR_PURCHASE_FAILED));
    }
}
