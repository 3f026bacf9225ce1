package dk.telmemex.app.manager;

import android.os.Bundle;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

/**
 * Keeps the error type and bundle and passes both to each listener's onError. Every listener must
 * be a CountersListener or the cast fails.
 */
final class RestBundleCallback implements ListenerRegistry.ListenerEvent {
    private final ServiceCallback.ServiceErrorType call;
    private final Bundle bundle;

    private RestBundleCallback(ServiceCallback.ServiceErrorType call, Bundle bundle) {
        this.call = call;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType call, Bundle bundle) {
        return new RestBundleCallback(call, bundle);
    }

    @Override public void handle(Object listener) {
        ((ProfileCountersManager.CountersListener) listener).onError(call, bundle);
    }
}
