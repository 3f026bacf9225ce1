/*
 * Runnable that delivers one countdown tick to a listener on its Handler thread, with the
 * remaining milliseconds fixed when the tick was posted.
 */
package dk.telmemex.app.manager;

final class RemainingTimeTask implements Runnable {

    private final IncognitoManager manager;
    private final IncognitoManager.IncognitoListener listener;
    private final long remainingMillis;

    private RemainingTimeTask(IncognitoManager manager,
                                IncognitoManager.IncognitoListener listener,
                                long remainingMillis) {
        this.manager = manager;
        this.listener = listener;
        this.remainingMillis = remainingMillis;
    }

    public static Runnable create(IncognitoManager manager,
                                  IncognitoManager.IncognitoListener listener,
                                  long remainingMillis) {
        return new RemainingTimeTask(manager, listener, remainingMillis);
    }

    @Override
    public void run() {
        // Minutes and seconds come from the manager at run time; if the listener's thread runs
        // late, they can belong to a newer tick than remainingMillis.
        listener.onRemainingTimeUpdated(remainingMillis, manager.remainingMinutes, manager.remainingSeconds);
    }
}
