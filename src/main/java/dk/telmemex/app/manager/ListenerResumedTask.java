/*
 * Runnable that delivers onSessionStarted to one listener on the Handler thread it was posted to,
 * carrying the resume flag and the remaining milliseconds captured when it was created.
 */
package dk.telmemex.app.manager;

final class ListenerResumedTask implements Runnable {

    private final IncognitoManager manager;
    private final IncognitoManager.IncognitoListener listener;

    private final boolean resumed;
    private final long remainingMillis;

    private ListenerResumedTask(IncognitoManager manager,
                                IncognitoManager.IncognitoListener listener,
                                boolean resumed,
                                long remainingMillis) {
        this.manager = manager;
        this.listener = listener;
        this.resumed = resumed;
        this.remainingMillis = remainingMillis;
    }

    public static Runnable create(IncognitoManager manager,
                                  IncognitoManager.IncognitoListener listener,
                                  boolean resumed,
                                  long remainingMillis) {
        return new ListenerResumedTask(manager, listener, resumed, remainingMillis);
    }

    @Override
    public void run() {
        // Minutes and seconds are read from the manager when this runs, not when it was posted, so
        // they may come from a later updateRemaining than remainingMillis.
        listener.onSessionStarted(resumed, remainingMillis, manager.remainingMinutes, manager.remainingSeconds);
    }
}
