/*
 * Wraps an in-app billing helper to track which supported SKUs the user owns, and to buy and
 * consume them. The constructor starts helper setup. Once setup succeeds, it registers a
 * purchases-updated broadcast receiver and queries the inventory, and the shared listener stores
 * the result in a PurchaseState. Ownership, price and purchase lookups all read that stored
 * inventory, so until the first query completes they report nothing owned or throw. Purchases send
 * the account id as developer payload, and each success path checks that the returned payload
 * matches it. dispose undoes setup and clears the stored inventory.
 */
package dk.telmemex.app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import dk.telmemex.app.App;
import dk.telmemex.app.AppInfo;
import dk.telmemex.app.AppSession;
import dk.telmemex.app.inappbilling.BillingResult;
import dk.telmemex.app.inappbilling.IabHelper;
import dk.telmemex.app.inappbilling.Inventory;
import dk.telmemex.app.inappbilling.Purchase;
import dk.telmemex.app.inappbilling.PurchaseReceiver;
import dk.telmemex.app.inappbilling.PurchaseState;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.util.BillingStrings;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.logging.Logger;

import java.util.Arrays;
import java.util.List;

public class PurchaseManager implements PurchaseReceiver.PurchaseUpdateListener {

    /**
     * The set of SKUs (product IDs) supported by this application
     */
    public static final List<String> SKUS;

    static {
        // A fixed-size list that serves both as the query list and as the list PurchaseState walks
        // when logging. A product must be listed here to have its details fetched and reported.
        SKUS = Arrays.asList(
                "dk.telmemex.app.iap.charm",
                "dk.telmemex.app.iap.incognito",
                "dk.telmemex.app.iap.membership.7days",
                "dk.telmemex.app.iap.membership.plus"
        );
    }

    /**
     * At most one of these is called per purchase call: at once for an already owned SKU, or when
     * the flow finishes. None is called if launching the flow throws and the error is only logged.
     */
    public interface PurchaseCallback {

        void onSuccess(String sku, Purchase purchase);

        void onCancelled(String sku, Purchase purchase);

        void onFailure(String sku, Purchase purchase);

    }

    /**
     * Shared by every inventory query. A failed result is ignored, which leaves the previously
     * stored inventory in place.
     */
    final IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
            Logger.debug("PurchaseManager", "Query inventory finished.");
            if (!result.isFailure() && iabHelper != null) {
                Logger.debug("PurchaseManager", "Query inventory was successful.");
                inventoryHolder.logInventory(inv);
            }
        }
    };

    private final Context context;
    private final AppSession settings;
    private final IabHelper iabHelper;
    private final PurchaseState inventoryHolder;
    /**
     * Assigned only after setup succeeds, so it stays null if setup fails, and dispose then skips
     * unregistering.
     */
    private PurchaseReceiver billingReceiver;

    public PurchaseManager(Context context, AppSession settings, AppInfo appInfo) {
        this.context = context;
        this.settings = settings;
        this.inventoryHolder = new PurchaseState();
        // getPublicKey throws IllegalStateException for an unlisted build type, which aborts
        // construction.
        this.iabHelper = new IabHelper(context, getPublicKey());
        iabHelper.enableDebugLogging(appInfo.isDebug());
        // Setup finishes asynchronously. Until this callback stores an inventory, getPurchase
        // returns null and getPrice throws UnknownSkuException.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Logger.error("PurchaseManager", "Failed setup");
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // Important: Dynamically register for broadcast messages about updated purchases.
                billingReceiver = new PurchaseReceiver(PurchaseManager.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                context.registerReceiver(billingReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                queryInventory();
            }
        });
    }

    /**
     * Queries the inventory, including the details of all supported SKUs
     */
    public void queryInventory() {
        try {
            // SKUS is passed as both SKU lists. An async operation already in progress and an
            // illegal state are only logged, so the refresh is skipped and no caller is told.
            iabHelper.queryInventoryAsync(true, SKUS, SKUS, inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.error("PurchaseManager", "Error querying inventory. Another async operation may be in progress.", e);
        } catch (IllegalStateException ise) {
            Logger.error("PurchaseManager", "", ise);
        }

    }

    /**
     * Clean up IAB helper
     */
    public void dispose() {
        // Clearing first makes getPurchase and isOwned report nothing owned after disposal.
        inventoryHolder.clearInventory();

        if (billingReceiver != null) context.unregisterReceiver(billingReceiver);

        if (iabHelper != null) iabHelper.dispose();
    }

    @Override
    public void onPurchasesUpdated() {
        Logger.debug("PurchaseManager", "Received broadcast notification. Querying inventory.");
        try {
            // Unlike queryInventory, this passes null as the second SKU list. Failures are logged
            // and swallowed in the same way.
            iabHelper.queryInventoryAsync(true, SKUS, null, inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.error("PurchaseManager", "Error querying inventory. Another async operation may be in progress.", e);
        } catch (IllegalStateException ise) {
            Logger.error("PurchaseManager", "", ise);
        }
    }

    public String getPrice(String sku) throws UnknownSkuException {

        try {
            // Any failure in this chain, such as no inventory yet or a SKU without details,
            // becomes UnknownSkuException with the original cause attached.
            return inventoryHolder.getInventory().getSkuDetails(sku).getPrice();
        } catch (Exception ex) {
            throw new UnknownSkuException("Error getting price of SKU: " + sku, ex);
        }
    }

    public Purchase getPurchase(String sku) {
        // Returns null both before the first successful query and after dispose, instead of
        // throwing.
        return inventoryHolder.getInventory() == null ? null : inventoryHolder.getInventory().getPurchase(sku);
    }

    public boolean isOwned(String sku) {
        return getPurchase(sku) != null;
    }

    public void purchase(final BaseActivity activity, int requestCode, final String sku, PurchaseCallback callback) {

        // Don't buy if the SKU is owned
        if (isOwned(sku)) {
            Logger.debug("PurchaseManager", "Purchase ignored, we've already own SKU " + sku + ", invoking callback");
            if (verifyDeveloperPayload(getPurchase(sku))) {
                callback.onSuccess(sku, getPurchase(sku));
            } else {
                callback.onFailure(sku, getPurchase(sku));
            }
            return;
        }

        // The account id is sent as developer payload
        String payload = settings.getAccount().getId();

        Logger.debug("PurchaseManager", "Launching purchase flow for SKU: " + sku);
        try {
            // createPurchaseListener throws NullPointerException for a null callback before the
            // flow launches, and that exception is not caught here.
            iabHelper.launchPurchaseFlow(activity, sku, requestCode, createPurchaseListener(sku, callback), payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.error("PurchaseManager", "Error launching purchase flow for SKU " + sku + ", another async operation may be in progress.", e);
        } catch (IllegalStateException ise) {
            Logger.error("PurchaseManager", "", ise);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass through to the billing helper
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void consume(final String sku) {
        // Consumes only an owned SKU whose payload verifies. Otherwise it does nothing, apart from
        // the error that verifyDeveloperPayload logs on a mismatch.
        if (isOwned(sku) && verifyDeveloperPayload(getPurchase(sku))) {
            Logger.info("PurchaseManager", "Consuming SKU: " + sku);
            try {
                iabHelper.consumeAsync(getPurchase(sku), new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, BillingResult result) {
                        Logger.debug("PurchaseManager", "Consumed SKU " + sku + "; Purchase: " + BillingStrings.describePurchase(purchase) + "; result: " + result);
                        if (!result.isFailure()) {
                            // Queries again after a successful consume, so the stored inventory
                            // reflects the store instead of the cached purchase.
                            queryInventory();
                            Logger.debug("PurchaseManager", "Successfully finished consumption flow of SKU: " + sku);
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                Logger.error("PurchaseManager", "Error querying inventory. Another async operation may be in progress.", e);
            } catch (IllegalStateException ise) {
                Logger.error("PurchaseManager", "", ise);
            }
        }
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase p) {

        // Starts false, so a null purchase fails verification and is logged as invalid.
        boolean verified = false;

        Logger.verbose("PurchaseManager", "verifying developer payload of purchase.");
        if (p != null) {
            Logger.verbose("PurchaseManager", "verifying developer payload of purchase. \"" + p.getDeveloperPayload() + "\" must match \"" + settings.getAccount().getId() + "\"");
            // Compared through StringUtils.equalsNullSafe. For example, payload "42" with account
            // id "42" verifies, while payload "7" with id "42" does not.
            verified = StringUtils.equalsNullSafe(p.getDeveloperPayload(), settings.getAccount().getId());
        }

        if (!verified) {
            Logger.error("PurchaseManager", "Invalid purchase: " + p);
        }

        return verified;
    }

    private IabHelper.OnIabPurchaseFinishedListener createPurchaseListener(final String sku, final PurchaseCallback callback) {
        if (callback == null)
            throw new NullPointerException("No");

        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
                Logger.debug("PurchaseManager", "Purchase finished: " + result);

                // Response -1005 goes to onCancelled before any other check is made.
                if (result.getResponse() == -1005) {
                    callback.onCancelled(sku, purchase);
                    return;

                } else if (result.getResponse() != 7 && result.isFailure()) {
                    callback.onFailure(sku, purchase);
                    return;

                } else if (!verifyDeveloperPayload(purchase)) {
                    Logger.error("PurchaseManager", "Error purchasing. Authenticity verification failed.");
                    callback.onFailure(sku, purchase);
                    return;

                } else {
                    Logger.debug("PurchaseManager", "Purchase successful: " + BillingStrings.describePurchase(purchase));
                    // Adds the purchase to the stored inventory at once, so isOwned is true
                    // without waiting for a new query.
                    inventoryHolder.getInventory().addPurchase(purchase);
                    callback.onSuccess(sku, purchase);
                }
            }
        };
    }

    private String getPublicKey() {
        String key;
        // Mock, Debug and Beta share one key string and Release uses another. Any other build type
        // throws.
        switch (App.getAppInfo().getBuildType()) {
            case Mock:
            case Debug:
            case Beta:
                key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyLom+NO0/yGgQKmv80rAkzYJZfSTuBinRYYrHkPXdkSzuu0CmO6O4Z09Yh8NIK+Qn2kyPtIzz73Btd1a5hBeRJcpcDeReySoTrMvC41e+giaJb2VhQSSO37zlFHJnw6jsORh3iN967TTT7Xa6mAFQzcVpLaZt8Oq5XRRE/R/TwmdRVUvwNkQMjgmFuTtoGa3kNt67JgwOfXOdGH7LPAjY8E5LzIj2rqwyJkTIhM4/2xy5je+9iI00eq9+i/CvXvnMMk6eDSepJ6lFBXKMpgqOcsrnf9gMzt01K4OyyRNPWvE/KJpxzvBHSyGQSfh7fKXzOk/CMs1nZtnIpO64KXT/QIDAQAB";
                break;

            case Release:

                key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh/2rAV5HamCovGM4UGW/uCcD9EArVfOByowSRP9Z1JoWNCwpYIMFr+UqwQzdQGMb/BPDhw0Khvflo1kFQhLZ2D9XKAvJICf7CYGjDy/WL+RdFuigrqprzLDkD20xwqXf7qPVQXM/yf1VOHvi4/+mMX+2QorsTD63Djy8koq84u8uSg/q0h0N3xmYY9gCdFjHSkXAYgn/pzhEv4OFRsacTGaz5qvej5ULQv4DvgyOmhrhPSqwFyIzq21D/OCnIMylPyjTv918zP6rlklFbFoCMy7S68hpulK7fT51yCGCbXSKexJVNQP5xzfTfR5vIbs5udulNgbkYI5btskOao7jcQIDAQAB";
                break;
            default:
                throw new IllegalStateException("Unknown build type - Need to add build type for correct public key");
        }
        return key;
    }

    /**
     * Thrown only by getPrice, wrapping whatever failed during the lookup.
     */
    public static class UnknownSkuException extends Exception {
        public UnknownSkuException(String msg, Throwable cause) {
            super(msg, cause);
        }

    }
}
