package dk.telmemex.app.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import dk.telmemex.app.App;
import dk.telmemex.app.AppPreferences;
import dk.telmemex.app.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Incognito countdown with its end time persisted in AppPreferences. Ticks run on a background
 * HandlerThread, and each listener's callbacks are posted to that listener's own Handler.
 */
public class IncognitoManager {

    private final Map<IncognitoListener, Handler> listeners = new HashMap<>();
    private final TimerThread timerThread;
    private final AppPreferences storage;

    /**
     * sessionEndTime 0 means no session. These fields are package-private because the listener
     * tasks read them.
     */
    long sessionEndTime;
    boolean sessionActive = false;
    boolean pendingNotify = false;

    long remainingMillis;
    int remainingMinutes;
    int remainingSeconds;

    public IncognitoManager(AppPreferences storage) {
        this.storage = storage;

        // permanent background thread for handling the incognito countdown
        timerThread = new TimerThread();
        // The thread must be started before init, because getLooper needs the running thread's
        // looper.
        timerThread.start();
        timerThread.init();

        // check if there's a session to resume
        pendingNotify = hasSavedSession();

        // A stored end time still in the future is restored with active true, which reaches
        // listeners as resumed.
        long persistedSession = storage.getIncognitoSessionEndTime();
        if (isRunning(now(), persistedSession)) {
            setSession(persistedSession, true);
        }
    }

    /**
     * Every scope clears listeners and quits the timer thread; only All also stops the session.
     * After quit, messages sent to the handler are no longer processed.
     */
    public void onStateChanged(App.ResetScope scope) {
        synchronized (listeners) {
            listeners.clear();
        }

        timerThread.quit();

        switch (scope) {
            case All:
                stop();
                break;
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 900000 ms is 15 minutes.
     */
    public void startDefault() {
        startTimer(900000L);
    }

    /**
     * A fresh start is reported as not resumed. A duration that overflows now() plus
     * durationMillis gives a negative end time, and the session then ends on the first tick.
     */
    public void startTimer(long durationMillis) {
        long endTime = now() + durationMillis;
        setSession(endTime, false);
    }

    /**
     * The end time is persisted before the update is scheduled, so a restart can resume the
     * session.
     */
    private void setSession(final long endTime, boolean active) {
        sessionActive = active;
        sessionEndTime = endTime;

        // sync to persistent storage
        storage.setIncognitoSessionEndTime(sessionEndTime);

        // schedule update for incognito session
        timerThread.scheduleUpdate(sessionActive);
    }

    /**
     * Clearing the fields first means the message 3 sent by cancel finds no running session. That
     * message takes the ended path, which notifies listeners.
     */
    public void stop() {
        App.getPreferences().clearIncognitoSessionEndTime();

        sessionEndTime = 0;
        sessionActive = false;
        pendingNotify = false;

        timerThread.cancel();
    }

    /**
     * True only when a stored value exists, meaning greater than -1, and has already passed. This
     * is the case of a session that ended while it wasn't being tracked.
     */
    private boolean hasSavedSession() {
        long persistedSession = storage.getIncognitoSessionEndTime();
        return persistedSession > -1L
                && !isRunning(now(), persistedSession);
    }

    /**
     * Checks whether the incognito session is currently active.
     *
     * @return True if the incognito session is active with time left, false
     *         if the session is stopped or if the time has run out
     */
    public boolean isActive() {
        return isRunning(now(), sessionEndTime);
    }

    /**
     * An end time of 0 is never running, and an end time equal to now counts as ended.
     */
    static boolean isRunning(long now, long endTime) {
        return endTime != 0 && now < endTime;
    }

    /**
     * Minutes are taken modulo 60. For example, 3,700,000 ms gives 1 minute and 40 seconds, and
     * 125,000 ms gives 2 minutes and 5 seconds.
     */
    private void updateRemaining(long now) {
        remainingMillis = sessionEndTime != 0 ? sessionEndTime - now : 0;

        remainingMinutes = (int) (remainingMillis / 60000 % 60);
        remainingSeconds = (int) (remainingMillis / 1000 % 60);
    }

    /**
     * The added task reads the manager's fields when it runs on listenerThread, not when it is
     * posted. Adding the same listener again re-maps it to the new handler.
     */
    public void addListener(IncognitoListener listener, Handler listenerThread) {
        synchronized (listeners) {
            listeners.put(listener, listenerThread);
            listenerThread.post(ListenerAddedTask.create(this, listener));
        }
    }

    /**
     * Each task keeps remainingMillis but reads minutes and seconds from the manager when it runs.
     */
    private void notifyListeners(boolean isResumed, long remainingMillis, int remainingMinutes, int remainingSeconds) {
        // sync to prevent iterative edits while looping
        // executed as a handler task on specific threads
        synchronized (listeners) {
            for (IncognitoListener listener : listeners.keySet()) {
                Handler listenerThread = listeners.get(listener);
                listenerThread.post(ListenerResumedTask.create(this, listener, isResumed, remainingMillis));
            }
        }
    }

    private void notifyRemainingTime(long remainingMillis, int remainingMinutes, int remainingSeconds) {
        // sync to prevent iterative edits while looping
        // executed as a handler task on specific threads
        synchronized (listeners) {
            for (IncognitoListener listener : listeners.keySet()) {
                Handler listenerThread = listeners.get(listener);
                listenerThread.post(RemainingTimeTask.create(this, listener, remainingMillis));
            }
        }
    }

    public void removeListener(IncognitoListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyEnded() {
        synchronized (listeners) {
            for (IncognitoListener listener : listeners.keySet()) {
                Handler listenerThread = listeners.get(listener);
                listenerThread.post(SessionEndedTask.create(listener));
            }
        }
    }

    public interface IncognitoListener {

        /**
         * Called upon a listener being added with the current state of the session.
         * @param incognitoActive True if session is active
         * @param remaining Time in ms left
         * @param minutes Minute part of the remaining time
         * @param seconds Seconds part of the remaining time
         */
        void onListenerAdded(boolean incognitoActive,
                             boolean sessionResumed, boolean sessionEnded,
                             long remaining, int minutes, int seconds);

        void onSessionStarted(boolean resumed, long remaining, int minutes, int seconds);

        void onRemainingTimeUpdated(long remaining, int minutes, int seconds);

        void onSessionEnded();
    }

    public static class SimpleIncognitoListener implements IncognitoListener {

        @Override
        public void onListenerAdded(boolean incognitoActive, boolean sessionResumed, boolean sessionEnded, long remaining, int minutes, int seconds) {
            Logger.warn("SimpleIncognitoListener", "onIncognitoListenerAdded(), incognitoActive=" + incognitoActive + ", remainingTime=" + minutes + ":" + seconds + " (" + remaining + " ms)");
        }

        @Override
        public void onSessionStarted(boolean resumed, long remaining, int minutes, int seconds) {
            Logger.warn("SimpleIncognitoListener", "onIncognitoSessionStarted(), resumed=" + resumed + ", remainingTime=" + minutes + ":" + seconds + " (" + remaining + " ms)");
        }

        @Override
        public void onRemainingTimeUpdated(long remaining, int minutes, int seconds) {
            Logger.warn("SimpleIncognitoListener", "onIncognitoSessionRemainingTimeUpdated(), remainingTime=" + minutes + ":" + seconds + " (" + remaining + " ms)");
        }

        @Override
        public void onSessionEnded() {
            Logger.warn("SimpleIncognitoListener", "onIncognitoSessionEnded()");
        }
    }

    // message codes: 1 = start, 2 = running update, 3 = cancel
    private class TimerThread extends HandlerThread implements Handler.Callback {

        private Handler handler;

        public TimerThread() {
            super("IncognitoTimerThread", Process.THREAD_PRIORITY_BACKGROUND);
        }

        public void init() {
            // we can't do this in the constructor, or we'll get a null looper
            handler = new Handler(getLooper(), this);
        }

        public void scheduleUpdate(boolean sessionWasResumed) {
            handler.obtainMessage(1, sessionWasResumed ? 1 : 0, 0).sendToTarget();
        }

        public void cancel() {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.obtainMessage(3).sendToTarget();
        }

        /**
         * Every message first recomputes the remaining time from the clock. If the session is
         * over, any code takes the ended path.
         */
        @Override
        public boolean handleMessage(Message message) {
            int what = message.what;

            long now = now();

            // update the remaining time of the session
            updateRemaining(now);

            boolean isSessionActive = isRunning(now, sessionEndTime);
            if (isSessionActive) {
                switch (what) {
                    // A start falls through into a time update, so listeners get both
                    // onSessionStarted and a first tick, and the one-second loop begins.
                    case 1:
                        boolean isSessionResumed = message.arg1 == 1;
                        notifyListeners(isSessionResumed, remainingMillis, remainingMinutes, remainingSeconds);
                        // intentional fall-through

                    case 2:
                        // notify about remaining time
                        notifyRemainingTime(remainingMillis, remainingMinutes, remainingSeconds);

                        // Each tick recomputes from the clock, so the time shown does not drift
                        // even if delivery is late. A 3 that arrives while a session is running is
                        // ignored.
                        sessionActive = listeners.isEmpty();

                        // schedule the next update in one second
                        handler.sendMessageDelayed(handler.obtainMessage(2), 1000L);
                        break;

                    default:
                        return true; // unhandled message
                }
            } else {
                // reset state, end session
                sessionEndTime = 0;
                sessionActive = false;

                // set notify flag to allow listeners to get a notification of session expiration
                // even if they're not active at the time the session expires
                pendingNotify = listeners.isEmpty();

                // remove the persisted end time
                storage.clearIncognitoSessionEndTime();

                // post expired to anyone still listening
                notifyEnded();
            }

            // message was handled
            return true;
        }
    }
}
