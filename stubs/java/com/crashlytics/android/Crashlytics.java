// Stand-in for Fabric's Crashlytics kit (not served): logs what it is given.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Crash reporting kit. Log lines and exceptions handed to it go to logcat, unless the core it was
 * built with is disabled.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static CrashlyticsCore activeCore;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public CrashlyticsCore getCore() {
        return core;
    }

    /**
     * Makes this kit the one the static calls report through. Fabric.with does this.
     */
    public void activate() {
        activeCore = core;
    }

    public static void log(String message) {
        if (isEnabled()) {
            // Only logcat sees the line; the library's log keeps it for the next crash report,
            // which is never sent here.
            Log.i(TAG, message);
        }
    }

    public static void logException(Throwable throwable) {
        if (isEnabled()) {
            Log.e(TAG, "Logged exception", throwable);
        }
    }

    private static boolean isEnabled() {
        return activeCore != null && !activeCore.isDisabled();
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
