/*
 * Sends tracking events through Reporter, one request per event. track builds an event from an
 * action and a label, and sendEvent sends any prepared event. After initialize receives a config
 * with screen logging on, a lifecycle callback sends an appearing event on each activity resume
 * and a disappearing event on each pause. Both events are labelled with the activity's local class
 * name.
 */
package io.tpa.tpalib.tracking;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import io.tpa.tpalib.Settings;
import io.tpa.tpalib.TpaConfig;
import io.tpa.tpalib.lifecycle.Lifecycle;
import io.tpa.tpalib.lifecycle.LifecycleCallbacks;
import io.tpa.tpalib.protobuf.messages.Messages.ReportRequest;
import io.tpa.tpalib.util.Reporter;

public class EventTracking {

    private static boolean screenLogging = false;

    /**
     * Registered for any non-null config, but it only sends events while screenLogging is true.
     */
    private static LifecycleCallbacks screenCallback = new LifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (screenLogging) {
                logScreenEvent("[SCREEN_APPEARING]", activity.getLocalClassName());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (screenLogging) {
                logScreenEvent("[SCREEN_DISAPPEARING]", activity.getLocalClassName());
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }
    };

    public static void initialize(TpaConfig config) {
        if (config != null) {
            // A null config registers nothing, so screen events stay off.
            Lifecycle.getInstance().register(screenCallback);
            if (config.isScreenLogging())  {
                // The only assignment in the class, so once set the flag stays true for the
                // process.
                screenLogging = true;
            }
        }
    }

    public static void track(String action, String label) {
        sendEvent(new Event.Builder().action(action).label(label).build());
    }

    public static void sendEvent(Event event) {

        if (Settings.isDebug()) {
            // Debug builds log the action and label before the event is handed to Reporter.
            Log.d("EventTracking", "Tracking: " + event.getAction() + ", " + event.getLabel());
        }

        ReportRequest request = Reporter.create();
        request.trackingEvent = event.getPayload();
        Reporter.send(request, false);
    }

    /**
     * Built the same way as track, with the marker string as the action and the activity name as
     * the label.
     */
    private static void logScreenEvent(String action, String label) {
        sendEvent(new Event.Builder().action(action).label(label).build());
    }
}
