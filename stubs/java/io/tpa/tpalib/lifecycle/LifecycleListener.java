// Stand-in for the reporting SDK's session follower (not served): a session starts when the app's
// first activity is resumed and ends when no activity has been resumed for a short while, so moving
// between the app's own screens does not end it.
package io.tpa.tpalib.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.tpa.tpalib.logging.SessionLogger;

public class LifecycleListener implements LifecycleCallbacks {

    private static final long END_DELAY_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int resumedActivities;
    private boolean sessionRunning;

    private final Runnable endSession = new Runnable() {
        @Override
        public void run() {
            if (resumedActivities == 0 && sessionRunning) {
                sessionRunning = false;
                SessionLogger.endSession();
            }
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Sessions follow resumed activities only.
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
        handler.removeCallbacks(endSession);
        if (!sessionRunning) {
            sessionRunning = true;
            SessionLogger.startSession();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities = Math.max(0, resumedActivities - 1);
        if (resumedActivities == 0) {
            handler.postDelayed(endSession, END_DELAY_MS);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Sessions follow resumed activities only.
    }
}
