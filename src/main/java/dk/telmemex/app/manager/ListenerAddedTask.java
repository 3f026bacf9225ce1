/*
 * Runnable posted to a listener's Handler that reports the incognito session state to one newly
 * added listener, reading the manager's fields when it runs and then resetting its resume and
 * ended flags.
 */
package dk.telmemex.app.manager;

final class ListenerAddedTask implements Runnable {

    private final IncognitoManager manager;
    private final IncognitoManager.IncognitoListener listener;

    private ListenerAddedTask(IncognitoManager manager, IncognitoManager.IncognitoListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public static Runnable create(IncognitoManager manager, IncognitoManager.IncognitoListener listener) {
        return new ListenerAddedTask(manager, listener);
    }

    @Override
    public void run() {
        listener.onListenerAdded(IncognitoManager.isRunning(IncognitoManager.now(), manager.sessionEndTime),
                manager.sessionActive, manager.pendingNotify,
                manager.remainingMillis, manager.remainingMinutes, manager.remainingSeconds);

        // Both flags are cleared after reporting, so a listener added later gets false for both
        // until the manager sets them again.
        manager.pendingNotify = false;
        manager.sessionActive = false;
    }
}
