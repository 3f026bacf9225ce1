/*
 * An immutable event that delivers a visits-request error type to a ProfileVisitsListener when the
 * listener registry dispatches it.
 */
package dk.telmemex.app.state;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class VisitsFailed implements ListenerRegistry.ListenerEvent {
    private final ServiceCallback.ServiceErrorType error;

    private VisitsFailed(ServiceCallback.ServiceErrorType error) {
        this.error = error;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType error) {
        return new VisitsFailed(error);
    }

    @Override
    public void handle(Object listener) {
        ((ProfileVisitsRepository.ProfileVisitsListener) listener).onVisitsError(error);
    }
}
