package dk.telmemex.app.inappbilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both maps are keyed by SKU, so adding a second entry for the same SKU replaces the first.
 */
public class Inventory {
    final Map<String, SkuDetails> skuDetails;
    final Map<String, Purchase> purchases;

    Inventory() {
        skuDetails = new HashMap<>();
        purchases = new HashMap<>();
    }

    /**
     * Returns the SKU details of the given SKU, or null if we don't have the SKU in our Inventory.
     *
     * @param sku The SKU to get SKU details for.
     * @return The SKU details for the given sku
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * Returns the Purchase corresponding to the given SKU, or null if we don't have the Purchase in our Inventory.
     *
     * @param sku The SKU to get the Purchase for.
     * @return The Purchase for the given sku
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    // Returns the SKUs of all owned purchases.
    List<String> getOwnedSkus() {
        // Returns a copy, so callers can change the list without touching the inventory. Empty
        // when nothing is owned.
        return new ArrayList<>(purchases.keySet());
    }

    // Returns the SKUs of all purchases of the given type.
    List<String> getSkusByType(String itemType) {
        List<String> purchasesOfType = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            // Compares against each purchase's own type; a SKU with no purchase is never listed.
            if (purchase.getItemType().equals(itemType)) {
                purchasesOfType.add(purchase.getSku());
            }
        }
        return purchasesOfType;
    }

    // Returns a list of all purchases of all types.
    List<Purchase> getPurchases() {
        return new ArrayList<>(purchases.values());
    }

    // Adds SKU details.
    void addSkuDetails(SkuDetails d) {
        skuDetails.put(d.getSku(), d);
    }

    // Adds the givens purchase to the inventory
    public void addPurchase(Purchase p) {
        // Replaces any purchase already stored for this SKU.
        purchases.put(p.getSku(), p);
    }
}
