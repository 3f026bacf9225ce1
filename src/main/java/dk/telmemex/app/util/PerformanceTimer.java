/*
 * Measures elapsed time between start and stop calls and logs it. start records the current
 * elapsed-realtime clock under a new integer handle in a shared static map; stop removes that
 * entry, computes the difference and logs it in seconds.
 */
package dk.telmemex.app.util;

import android.os.SystemClock;

import dk.telmemex.app.logging.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class PerformanceTimer {

    /**
     * Shared by every caller in the process; entries live until their handle is stopped.
     */
    protected static final Map<Integer, Long> startTimes = new HashMap<>();
    protected static int nextId = 0;

    public static int start(String TAG, String startMessage) {
        final long start = SystemClock.elapsedRealtime();
        Logger.debug(TAG, startMessage);

        // Handles count up from 0 in call order.
        final int id = nextId++;
        startTimes.put(id, start);

        return id;
    }

    public static float stop(String TAG, String stopMessage, int startHandle) {
        return stop(TAG, stopMessage, null, startHandle);
    }

    public static float stop(String TAG, String stopMessage, Throwable ex, int startHandle) {
        // Removing the entry means each handle can be stopped only once and the map does not grow
        // with finished timings.
        final Long startTime = startTimes.remove(startHandle);

        final long duration = SystemClock.elapsedRealtime() - startTime; // ms
        // Milliseconds to seconds, for example 1500 ms gives 1.5.
        final float tookNbSeconds = (float)duration / 1000;
        Logger.debug(TAG, stopMessage + " (" + tookNbSeconds + " seconds)", ex);

        return tookNbSeconds;
    }
}
