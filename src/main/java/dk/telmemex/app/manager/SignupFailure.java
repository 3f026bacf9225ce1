/*
 * Event that holds a sign-up error type, code and cause and hands them to a listener as
 * SignupCallback.onError. The error type and cause may be null, as SignupManager sends for image
 * processing failures and cancelled uploads.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class SignupFailure implements ListenerRegistry.ListenerEvent {

    private final ServiceCallback.ServiceErrorType error;
    private final int code;
    private final Throwable cause;

    private SignupFailure(ServiceCallback.ServiceErrorType error, int code, Throwable cause) {
        this.error = error;
        this.code = code;
        this.cause = cause;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType error, int code, Throwable cause) {
        return new SignupFailure(error, code, cause);
    }

    @Override
    public void handle(Object listener) {
        SignupManager.SignupCallback callback = (SignupManager.SignupCallback) listener;
        callback.onError(error, code, cause);
    }
}
