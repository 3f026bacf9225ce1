// Stand-in for the reporting SDK's lifecycle hub (not served): registered with the Application, it
// hands each activity event to the registered LifecycleCallbacks.
package io.tpa.tpalib.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Lifecycle implements Application.ActivityLifecycleCallbacks {

    private static final Lifecycle INSTANCE = new Lifecycle();

    private final List<LifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    public static Lifecycle getInstance() {
        return INSTANCE;
    }

    public void register(LifecycleCallbacks lifecycleCallbacks) {
        callbacks.add(lifecycleCallbacks);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleCallbacks callback : callbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (LifecycleCallbacks callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (LifecycleCallbacks callback : callbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (LifecycleCallbacks callback : callbacks) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    // Start, stop and destroy are not followed by the SDK.

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
