// Stand-in for the Fabric SDK entry point (not served): activates the kits it is given and logs it.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Takes only Crashlytics kits and returns nothing, unlike Fabric, whose with accepts any Kit
     * and returns the Fabric instance.
     */
    public static void with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            kit.activate();
            Log.i("Fabric", "Initialized Crashlytics for " + context.getPackageName()
                    + (kit.getCore().isDisabled() ? " (disabled)" : ""));
        }
    }
}
