/*
 * Event that carries a failed login's error type, code and cause, and replays them to a listener
 * as onLoginError when it is handed one.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class LoginFailure implements ListenerRegistry.ListenerEvent {

    private final ServiceCallback.ServiceErrorType error;
    private final int code;
    private final Throwable cause;

    private LoginFailure(ServiceCallback.ServiceErrorType error, int code, Throwable cause) {
        this.error = error;
        this.code = code;
        this.cause = cause;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType error, int code, Throwable cause) {
        return new LoginFailure(error, code, cause);
    }

    @Override
    public void handle(Object listener) {
        // The cast assumes every listener is a LoginCallback; any other object throws
        // ClassCastException here.
        LoginManager.LoginCallback callback = (LoginManager.LoginCallback) listener;
        callback.onLoginError(error, code, cause);
    }
}
