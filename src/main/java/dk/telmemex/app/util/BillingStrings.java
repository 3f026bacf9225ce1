/*
 * Formats purchase and product details as one-line text, mainly for logs. Each method joins the
 * object's getters into labelled fields and falls back to the shared null text when given null.
 */
package dk.telmemex.app.util;

import dk.telmemex.app.inappbilling.Purchase;
import dk.telmemex.app.inappbilling.SkuDetails;

public class BillingStrings {

    public static String describePurchase(Purchase purchase) {
        // The cast makes this a one-element varargs call, so StringUtils.describe returns the text
        // "null" for the single null element.
        if (purchase == null) {
            return StringUtils.toDisplayString((Object) purchase);
        }
        return "sku=" + purchase.getSku() + ", purchaseState" + purchase.getPurchaseState() + ", time="
                + purchase.getPurchaseTime() + ", itemType=" + purchase.getItemType() + ", isAutoRenewing"
                + purchase.isAutoRenewing() + ", developerPayload" + purchase.getDeveloperPayload()
                + ", orderId=" + purchase.getOrderId() + ", token=" + purchase.getToken();
    }

    public static String describeSkuDetails(SkuDetails details) {
        if (details == null) {
            return StringUtils.toDisplayString((Object) details);
        }
        // The product id is printed first with no label; the other fields follow as name=value
        // pairs.
        return details.getSku() + ", title=" + details.getTitle() + ", description=" + details.getDescription()
                + ", price=" + details.getPrice() + ", priceCurrencyCode=" + details.getPriceCurrencyCode() + ", type=" + details.getType();
    }

}
