/*
 * Parses a store SKU details JSON once, in the constructor, into final string fields and keeps the
 * raw string for toString; a malformed string throws and no object is built.
 */
package dk.telmemex.app.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU, parsed from the JSON the store returns for a details query.
 */
public class SkuDetails {
    /**
     * Given by the caller, while type below is read from the JSON; nothing here checks that the
     * two agree.
     */
    private final String itemType;
    private final String sku;
    private final String type;
    private final String price;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;
    private final String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.sku = o.optString("productId");
        this.type = o.optString("type");
        // The price is the store's formatted price, including the currency sign.
        this.price = o.optString("price");
        // Read from the snake_case key price_currency_code, unlike productId.
        this.priceCurrencyCode = o.optString("price_currency_code");
        // Any key that is absent reads as an empty string, never null.
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
