/*
 * Drives the billing service in a fixed order. startSetup binds the store service and sets
 * setupDone once in-app billing is supported. After that, queryInventoryAsync, launchPurchaseFlow
 * with its matching handleActivityResult, and consumeAsync each check disposal, setup and the
 * single async slot before calling the service, and dispose unbinds. Inventory and consume run
 * their binder calls on a new thread, free the async slot there and post the listener call to the
 * main looper, where the call is dropped if the helper was disposed in the meantime. The pending
 * purchase fields link launchPurchaseFlow to handleActivityResult.
 */
package dk.telmemex.app.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import dk.telmemex.app.logging.Logger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the app store's in-app billing service: binds it, queries owned purchases and SKU
 * details, starts the store's purchase screen and consumes purchases.
 *
 * Purchases are handed on as the store reports them; the caller checks their developer payload.
 * The app's public key is taken but not used here, since no signature check comes with the app.
 * Only one asynchronous operation may run at a time, and
 * listeners are called on the main thread. On a device without the store, setup reports
 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE and every other operation throws
 * IllegalStateException.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Sent as apiVersion in every service call; setup fails unless the store supports this version
     * for in-app items.
     */
    private static final int API_VERSION = 3;

    // Response codes of the store
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also reported by the helper itself when no store service can be bound or the service arrives
     * without a usable binder.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // The helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Bundle keys of the store's requests and replies; they must match the service's strings
     * exactly, and a mistyped RESPONSE_CODE would make every reply read as OK, because
     * getResponseCodeFromBundle treats a missing code as success.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * Thrown when an asynchronous operation is started while another one is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String packageName;
    /**
     * Every listener call from a worker thread is posted here, so listeners run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards asyncInProgress and asyncOperation, which worker threads clear through flagEndAsync
     * while the calling thread sets them.
     */
    private final Object asyncLock = new Object();

    private boolean debugLog = false;
    /**
     * Set only in onServiceConnected, after in-app support is confirmed; each operation checks it
     * through checkSetupDone.
     */
    private boolean setupDone = false;
    private boolean disposed = false;
    /**
     * True only when bindService accepted the bind; dispose unbinds only in that case.
     */
    private boolean bound = false;
    /**
     * Decides whether queryInventory also reads subscriptions; a failed subscription check doesn't
     * fail setup.
     */
    private boolean subscriptionsSupported = false;
    private boolean asyncInProgress = false;
    /**
     * Name of the running operation, used only in the in-progress message and the debug log.
     */
    private String asyncOperation = "";

    /**
     * Null until the service connects, and null again after a disconnect or dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;

    // The purchase flow waiting for its activity result
    private int requestCode;
    private String purchasingItemType;
    /**
     * Non-null only while a purchase flow is waiting; handleActivityResult acts only on a result
     * whose request code matches while this is set.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * @param base64PublicKey the app's RSA public key (X.509, Base64); not used by this helper
     */
    public IabHelper(Context context, String base64PublicKey) {
        // The application context outlives any activity passed in, and bindService and the
        // unbindService in dispose both go through this same context.
        this.context = context.getApplicationContext();
        this.packageName = context.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        checkNotDisposed();
        debugLog = enable;
    }

    /**
     * Binds the store's billing service and checks that it supports in-app items. The listener
     * hears the outcome: at once when no store service is installed, otherwise once the service
     * has connected.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }

        logDebug("Starting in-app billing setup.");
        // The platform calls these callbacks on the main thread, so the setup listener hears the
        // connected outcome there.
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the binder is dropped; the binding itself stays in place until dispose
                // unbinds it.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, so the setup listener is
                // never called in that case.
                if (disposed) {
                    return;
                }
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    // asInterface returns null only for a null binder; setup then reports billing
                    // unavailable.
                    listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service connected without a binder."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    // Without in-app support, setup ends here with the store's code and setupDone
                    // stays false.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    // The subscription check only sets this flag: any non-OK code means no
                    // subscriptions, and setup still succeeds.
                    subscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                    logDebug("Subscriptions " + (subscriptionsSupported ? "" : "NOT ") + "available.");
                    // Set before the listener runs, so the listener may start an operation at
                    // once.
                    setupDone = true;
                } catch (RemoteException e) {
                    // setupDone stays false when either check throws, because it is set only after
                    // both checks.
                    listener.onIabSetupFinished(new BillingResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    Logger.error(TAG, "RemoteException while setting up in-app billing", e);
                    return;
                }
                listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // Only the store's own package may answer the bind intent.
        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        // When no matching service exists, or the platform refuses the bind, control reaches the
        // listener call below synchronously, on the caller's thread.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
            if (bound) {
                return;
            }
        }
        listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    /**
     * Unbinds the service. The helper can't be used afterwards, and results of operations still
     * running are no longer delivered.
     */
    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        // Unbinds only a binding that succeeded, so calling dispose twice, or before setup, only
        // resets the fields.
        if (serviceConn != null && bound) {
            context.unbindService(serviceConn);
        }
        bound = false;
        // From here on, every operation that calls checkNotDisposed throws IllegalStateException.
        disposed = true;
        serviceConn = null;
        service = null;
        // With no listener waiting, a later handleActivityResult returns false at its first test
        // instead of throwing.
        purchaseListener = null;
    }

    /**
     * Reads the owned purchases and, if asked, the details of
     * the owned SKUs plus the given ones, on a background thread.
     *
     * @param moreItemSkus in-app SKUs whose details are wanted, or null
     * @param moreSubsSkus subscription SKUs whose details are wanted, or null
     */
    public void queryInventoryAsync(final boolean querySkuDetails,
                                    final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Throws IabAsyncInProgressException before the thread starts when another operation holds
        // the slot; the slot then stays with that operation.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced by the exception's result; inventory stays
                // null on failure.
                BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // The slot is freed on the worker thread before the post, so the listener may
                // start the next operation from its callback.
                flagEndAsync();

                final BillingResult finalResult = result;
                final Inventory finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }, "IabHelper-inventory").start();
    }

    /**
     * Opens the store's purchase screen for an in-app item. The outcome reaches the listener from
     * handleActivityResult, or at once when the screen can't be opened.
     *
     * @param extraData developer payload; the store hands it back inside the purchase
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // From here on, each failure path below calls flagEndAsync; on success the slot stays
        // taken until handleActivityResult.
        flagStartAsync("launchPurchaseFlow");

        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_INAPP);
            // Unlike inventory and consume, this binder call runs on the calling thread.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            PendingIntent pendingIntent = (buyIntentBundle != null) ? (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT) : null;
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                Logger.error(TAG, "Unable to buy item " + sku + ", error response: " + getResponseDesc(response));
                flagEndAsync();
                listener.onIabPurchaseFinished(new BillingResult(
                        response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Unable to buy item"), null);
                return;
            }

            // Stored before the screen starts, so the activity result that carries this request
            // code can find its listener.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = ITEM_TYPE_INAPP;
            // An empty fill-in intent and zero flags launch the PendingIntent as the store built
            // it.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Logger.error(TAG, "SendIntentException while launching purchase flow for sku " + sku, e);
            flagEndAsync();
            // Clears the listener stored above, so a stray result for this request code is
            // ignored.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new BillingResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            Logger.error(TAG, "RemoteException while launching purchase flow for sku " + sku, e);
            flagEndAsync();
            // The binder call threw before any listener was stored, so only the slot needs
            // freeing.
            listener.onIabPurchaseFinished(new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands the result of the store's purchase screen to the waiting purchase listener.
     *
     * @return false when the result belongs to no purchase flow of this helper
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are left to the caller; this test runs before
        // checkNotDisposed, so after dispose the method returns false rather than throwing.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");

        // Frees the slot and clears the listener before any outcome is decided, so every branch
        // below ends the flow and a repeated result returns false.
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        if (data == null) {
            Logger.error(TAG, "Null data in IAB activity result.");
            listener.onIabPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // An intent without extras gives IABHELPER_BAD_RESPONSE, while extras without
        // RESPONSE_CODE count as OK.
        int responseCode = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // RESULT_OK with a store OK gives a purchase; RESULT_OK with another code passes that code
        // on; RESULT_CANCELED always reports -1005, whatever the store said; any other result code
        // reports -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            // A missing string ends the flow with -1002 and no purchase.
            if (purchaseData == null || dataSignature == null) {
                Logger.error(TAG, "IAB returned null purchaseData or dataSignature");
                listener.onIabPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }

            Purchase purchase;
            try {
                // purchasingItemType is always ITEM_TYPE_INAPP, as set by launchPurchaseFlow.
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                Logger.error(TAG, "Failed to parse purchase data.", e);
                listener.onIabPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            logDebug("Purchase data received for sku " + purchase.getSku());
            listener.onIabPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // For example, RESULT_OK with store code 7 reports 7, Item Already Owned.
            logDebug("Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new BillingResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled - Response: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new BillingResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            Logger.error(TAG, "Purchase failed. Result code: " + resultCode + ". Response: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Consumes an in-app purchase on a background thread, so the item can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        // Same guards as the inventory query: IllegalStateException before setup or after dispose,
        // and IabAsyncInProgressException while another operation runs.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // consume throws IabException for a purchase that isn't in-app, an empty
                    // token, a non-OK store code or a remote exception, and each of these becomes
                    // the listener's result.
                    consume(purchase);
                    result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                }
                flagEndAsync();

                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    /**
     * Describes a response code for logs, e.g. "0:OK" or "-1005:User cancelled".
     */
    public static String getResponseDesc(int code) {
        // Store codes index this table directly, so only 0 to 8 match; for example, 3 gives
        // 3:Billing Unavailable, while 9 falls through to the switch and gives 9:Unknown.
        String[] storeMessages = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/"
                + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        if (code >= 0 && code < storeMessages.length) {
            return storeMessages[code];
        }
        switch (code) {
            case IABHELPER_REMOTE_EXCEPTION:
                return code + ":Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE:
                return code + ":Bad response received";
            case IABHELPER_VERIFICATION_FAILED:
                return code + ":Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED:
                return code + ":Send intent failed";
            case IABHELPER_USER_CANCELLED:
                return code + ":User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
                return code + ":Unknown purchase response";
            case IABHELPER_MISSING_TOKEN:
                return code + ":Missing token";
            case IABHELPER_INVALID_CONSUMPTION:
                return code + ":Invalid consumption attempt";
            default:
                return code + ":Unknown";
        }
    }

    /**
     * Queries in-app purchases, then their details if asked, then the same for subscriptions when
     * they are supported; the first non-OK code aborts the query and the partly filled inventory
     * is discarded.
     */
    private Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                response = querySkuDetails(ITEM_TYPE_INAPP, inventory, moreItemSkus);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
            }

            if (subscriptionsSupported) {
                response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned subscriptions).");
                }
                if (querySkuDetails) {
                    response = querySkuDetails(ITEM_TYPE_SUBS, inventory, moreSubsSkus);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(response, "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
        } catch (RemoteException e) {
            // Binder failures map to -1001, and malformed purchase or details JSON maps to -1002.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * Adds the owned items of one type, page by page.
     */
    private int queryPurchases(Inventory inventory, String itemType) throws JSONException, RemoteException {
        logDebug("Querying owned items, item type: " + itemType);
        // The first request carries a null token; each reply's INAPP_CONTINUATION_TOKEN asks for
        // the next page, until the token is null or empty.
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, packageName, itemType, continueToken);
            // A null reply gives -1002 here, so ownedItems is never read when it is null.
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("getPurchases() failed: " + getResponseDesc(response));
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists are parallel: a longer signature list is tolerated, but a shorter one
            // is a bad response; for example, 3 purchases with 2 signatures give -1002.
            if (purchaseDataList == null || signatureList == null || signatureList.size() < purchaseDataList.size()) {
                Logger.error(TAG, "Bundle returned from getPurchases() doesn't contain required fields.");
                return IABHELPER_BAD_RESPONSE;
            }

            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                // Purchase parsing may throw JSONException, which leaves this method at once.
                inventory.addPurchase(new Purchase(itemType, purchaseData, signatureList.get(i)));
            }

            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Adds the details of the owned SKUs of one type plus the given ones.
     */
    private int querySkuDetails(String itemType, Inventory inventory, List<String> moreSkus) throws JSONException, RemoteException {
        // Starts from the owned SKUs of this type and appends requested ones not yet listed; for
        // example, owned [a] and moreSkus [a, b] give [a, b].
        ArrayList<String> skuList = new ArrayList<>(inventory.getSkusByType(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With no SKUs there is no service call, and the result is success.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = service.getSkuDetails(API_VERSION, packageName, itemType, querySkus);
        ArrayList<String> detailsList = (skuDetails != null) ? skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST) : null;
        // A reply without DETAILS_LIST reports the store's code, or -1002 when that code was OK or
        // the bundle itself was null.
        if (detailsList == null) {
            int response = getResponseCodeFromBundle(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void consume(Purchase purchase) throws IabException {
        // Only in-app items are consumable; subscriptions get IABHELPER_INVALID_CONSUMPTION before
        // any service call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // The service identifies the purchase by its token alone, so a null or empty token is
        // rejected.
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            logDebug("Consuming sku: " + purchase.getSku());
            int response = service.consumePurchase(API_VERSION, packageName, token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku(), e);
        }
    }

    /**
     * The store leaves RESPONSE_CODE out when it means OK; a missing bundle is a bad response.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        // Read untyped because the code may arrive as an Integer or a Long; a Long is narrowed to
        // int by the cast.
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        // Any other type counts as a bad response.
        Logger.error(TAG, "Unexpected type for response code: " + code.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Checks and sets the flag under one lock, so two threads can't both take the slot.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (asyncLock) {
            if (asyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + asyncOperation + ") is in progress.");
            }
            asyncOperation = operation;
            asyncInProgress = true;
            logDebug("Starting async operation: " + operation);
        }
    }

    /**
     * Frees the slot whichever operation holds it, so it must run exactly once for each operation
     * that was started.
     */
    private void flagEndAsync() {
        synchronized (asyncLock) {
            logDebug("Ending async operation: " + asyncOperation);
            asyncOperation = "";
            asyncInProgress = false;
        }
    }

    /**
     * Debug output goes through Logger only while enableDebugLogging(true) is in effect; error
     * logging does not depend on it.
     */
    private void logDebug(String msg) {
        if (debugLog) {
            Logger.debug(TAG, msg);
        }
    }
}
