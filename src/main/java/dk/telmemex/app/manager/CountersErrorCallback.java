/*
 * Wraps one counters error as an event that the ListenerRegistry can hand to each listener in
 * turn.
 */
package dk.telmemex.app.manager;

import android.os.Bundle;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

/**
 * Keeps the error type and bundle and passes both to each listener's onError. Every listener must
 * be a CountersListener or the cast fails.
 */
final class CountersErrorCallback implements ListenerRegistry.ListenerEvent {
    private final ServiceCallback.ServiceErrorType error;
    private final Bundle bundle;

    private CountersErrorCallback(ServiceCallback.ServiceErrorType error, Bundle bundle) {
        this.error = error;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType error, Bundle bundle) {
        return new CountersErrorCallback(error, bundle);
    }

    /**
     * The same bundle instance goes to every listener, so a change one listener makes to it is
     * seen by the listeners after it.
     */
    @Override public void handle(Object listener) {
        ((ProfileCountersManager.CountersListener) listener).onError(error, bundle);
    }
}
