/*
 * A broadcast receiver that ignores the intent's contents and only tells its listener that
 * purchases changed, so the listener has to query again to learn what changed.
 */
package dk.telmemex.app.inappbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast notifications from billing Service when on-device purchases complete
 */
public class PurchaseReceiver extends BroadcastReceiver {
    private final PurchaseUpdateListener listener;

    public interface PurchaseUpdateListener {
        void onPurchasesUpdated();
    }

    public PurchaseReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, every broadcast does nothing.
        if (listener != null) listener.onPurchasesUpdated();
    }
}
