/*
 * Parses one store purchase JSON once, in the constructor, into final fields, and keeps the raw
 * string and the signature beside them. Every getter returns a value fixed at construction, so a
 * Purchase never changes after it is built, and a failed parse leaves no object at all.
 */
package dk.telmemex.app.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as reported by the store: the signed purchase JSON, its signature and the item type
 * it was bought as.
 */
public class Purchase {
    /**
     * Supplied by the caller, never read from the JSON.
     */
    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;
    private final boolean autoRenewing;
    private final String originalJson;
    private final String signature;

    /**
     * Missing optional fields read as empty strings, 0 or false; a malformed JSON throws.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        // Kept as the exact string given, since serializing the parsed JSONObject again could
        // change key order or spacing.
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        // The SKU comes from the key productId.
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.purchaseState = o.optInt("purchaseState");
        this.developerPayload = o.optString("developerPayload");
        // Older store versions call the token "token" instead of "purchaseToken".
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.autoRenewing = o.optBoolean("autoRenewing");
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
