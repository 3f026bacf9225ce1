// Stands in for the app store's in-app billing service (the service behind
// "com.android.vending.billing.InAppBillingService.BIND", version 3 of its binder interface), which these
// machines lack. It lists the app's four products with their store prices, and it answers unpaid: its purchase
// screen always ends "user cancelled", so no purchase comes out of a purchase flow. It keeps an inventory of owned
// purchases that only a test's own call (recordPurchase) adds to; the app can only read it and consume from it.
// It can't sign as the store does, so the signatures it lists are empty.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import dk.telmemex.app.inappbilling.IInAppBillingService;

public class BillingServiceStandIn extends Service
{
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The store's listing: product id to its price as the store formats it. All are in-app products. */
    static final Map<String, String> CATALOGUE = new LinkedHashMap<>();

    static
    {
        CATALOGUE.put("dk.telmemex.app.iap.charm", "DKK 29.00");
        CATALOGUE.put("dk.telmemex.app.iap.incognito", "DKK 15.00");
        CATALOGUE.put("dk.telmemex.app.iap.membership.7days", "DKK 49.00");
        CATALOGUE.put("dk.telmemex.app.iap.membership.plus", "DKK 129.00");
    }

    /** Owned purchases by purchase token, as their purchase JSON. */
    static final Map<String, JSONObject> owned = new LinkedHashMap<>();

    /**
     * Records that the user owns the product, bought with the given developer payload, and tells the app as the
     * store does (PURCHASES_UPDATED). For tests only: nothing in the app or the stand-in calls it.
     *
     * @return the purchase token
     */
    public static synchronized String recordPurchase(Context context, String sku, String developerPayload)
    {
        if (!CATALOGUE.containsKey(sku)) throw new IllegalArgumentException("Not in the store: " + sku);
        String token = UUID.randomUUID().toString();
        try
        {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA." + Math.abs(token.hashCode()));
            purchase.put("packageName", context.getPackageName());
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            purchase.put("purchaseToken", token);
            owned.put(token, purchase);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        context.sendBroadcast(new Intent(PURCHASES_UPDATED));
        return token;
    }

    /** Forgets every owned purchase (between tests). */
    public static synchronized void clear()
    {
        owned.clear();
    }

    /** Whether the user owns the product (bought and not yet consumed). */
    public static synchronized boolean owns(String sku)
    {
        return ownedPurchaseOf(sku) != null;
    }

    static synchronized JSONObject ownedPurchaseOf(String sku)
    {
        for (JSONObject purchase : owned.values())
        {
            if (sku.equals(purchase.optString("productId"))) return purchase;
        }
        return null;
    }

    final IInAppBillingService.Stub binder = new IInAppBillingService.Stub()
    {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type)
        {
            return apiVersion >= 3 ? RESULT_OK : RESULT_DEVELOPER_ERROR;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
        {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null && "inapp".equals(type))
            {
                for (String sku : skus)
                {
                    String price = CATALOGUE.get(sku);
                    if (price == null) continue;
                    try
                    {
                        JSONObject item = new JSONObject();
                        item.put("productId", sku);
                        item.put("type", type);
                        // Unlike the store's answer, there is no price_amount_micros field, and
                        // the title and description below come from the product id rather than
                        // listing text: for a.b.iap.charm the title is charm.
                        item.put("price", price);
                        item.put("price_currency_code", price.substring(0, 3));
                        item.put("title", sku.substring(sku.lastIndexOf(".iap.") + 5));
                        item.put("description", sku);
                        details.add(item.toString());
                    }
                    catch (JSONException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
        {
            Bundle answer = new Bundle();
            if (!CATALOGUE.containsKey(sku) || !"inapp".equals(type))
            {
                answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            }
            else if (ownedPurchaseOf(sku) != null)
            {
                answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            }
            else
            {
                Intent screen = new Intent(BillingServiceStandIn.this, PurchaseScreenStandIn.class)
                        .putExtra(PurchaseScreenStandIn.EXTRA_SKU, sku);
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                // The developer payload is dropped here, and the screen behind this intent never
                // buys, so it never reaches a purchase; the store keeps the payload in the
                // purchase it makes.
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
        {
            // The continuation token goes unused and the answer never holds one, so every owned
            // purchase comes in a single page, while the store pages long lists.
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            if ("inapp".equals(type))
            {
                synchronized (BillingServiceStandIn.class)
                {
                    for (JSONObject purchase : owned.values())
                    {
                        if (!packageName.equals(purchase.optString("packageName"))) continue;
                        data.add(purchase.toString());
                        signatures.add("");
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            // The store lists each owned product id here, in step with the data list; this answer
            // leaves it empty.
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
        {
            synchronized (BillingServiceStandIn.class)
            {
                return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
}
