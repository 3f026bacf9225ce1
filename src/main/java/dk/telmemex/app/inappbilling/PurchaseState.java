/*
 * Holds the latest billing inventory and logs its contents each time a new one arrives.
 * logInventory both stores the inventory and describes it: the details of each supported SKU, then
 * the owned SKUs, then each purchase. The stored inventory is null until the first call and again
 * after clearInventory, so callers of getInventory must handle null.
 */
package dk.telmemex.app.inappbilling;

import dk.telmemex.app.manager.PurchaseManager;
import dk.telmemex.app.util.BillingStrings;
import dk.telmemex.app.logging.Logger;

import java.util.List;

/**
 * Represents the current state of purchases for the app.
 * This class provides helper methods to manipulate that state.
 *
 */
public class PurchaseState {
    private Inventory inventory;

    public void logInventory(Inventory inv) {
        inventory = inv;
        Logger.info("PurchaseState", "Updated inventory:");
        Logger.info("PurchaseState", "    ALL Inventory SKU details:");
        // Walks the fixed list of supported SKUs rather than the inventory, so SKUs with no
        // details are still listed.
        for (String sku : PurchaseManager.SKUS) {
            Logger.info("PurchaseState", "        " + sku + ": " + BillingStrings.describeSkuDetails(inv.getSkuDetails(sku)));
        }
        List<String> owned = inv.getOwnedSkus();
        Logger.info("PurchaseState", "    Owned SKUs (" + owned.size() + "):");
        for (String sku : owned) {
            Logger.info("PurchaseState", "        " + sku + ": " + BillingStrings.describeSkuDetails(inv.getSkuDetails(sku)));
        }
        List<Purchase> ourPurchases = inv.getPurchases();
        Logger.info("PurchaseState", "    Purchases (" + ourPurchases.size() + "):");
        for (Purchase purchase : ourPurchases) {
            Logger.info("PurchaseState", "        " + BillingStrings.describePurchase(purchase));
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * After this, getInventory returns null until logInventory runs again.
     */
    public void clearInventory() {
        inventory = null;
    }
}
