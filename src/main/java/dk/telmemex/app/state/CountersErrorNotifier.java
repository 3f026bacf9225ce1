/*
 * Event reporting a failed counters request. It keeps the error type, the category the caller
 * asked for and the caller's pass-through bundle, and hands all three to a
 * ProfileCountersListener's onError. The listener is cast in handle, so any other listener type
 * throws ClassCastException.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class CountersErrorNotifier implements ListenerRegistry.ListenerEvent {
    private final ServiceCallback.ServiceErrorType error;
    private final ProfileCategory category;
    private final Bundle bundle;

    private CountersErrorNotifier(ServiceCallback.ServiceErrorType error, ProfileCategory category, Bundle bundle) {
        this.error = error;
        this.category = category;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType error, ProfileCategory category, Bundle bundle) {
        return new CountersErrorNotifier(error, category, bundle);
    }

    @Override
    public void handle(Object listener) {
        ((ProfileCountersRepository.ProfileCountersListener) listener).onError(error, category, bundle);
    }
}
