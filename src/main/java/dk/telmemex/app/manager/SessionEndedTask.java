/*
 * Runnable posted to a listener's Handler that tells that one listener the incognito session has
 * ended; it carries no timing data.
 */
package dk.telmemex.app.manager;

final class SessionEndedTask implements Runnable {

    private final IncognitoManager.IncognitoListener listener;

    private SessionEndedTask(IncognitoManager.IncognitoListener listener) {
        this.listener = listener;
    }

    public static Runnable create(IncognitoManager.IncognitoListener listener) {
        return new SessionEndedTask(listener);
    }

    @Override
    public void run() {
        listener.onSessionEnded();
    }
}
