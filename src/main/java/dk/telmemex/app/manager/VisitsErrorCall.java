/*
 * Wraps a visits fetch error type as a registry event for ProfileVisitsListener instances.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

/**
 * Delivers a visits fetch error to onVisitsFailed. The manager's state and list are left
 * unchanged.
 */
final class VisitsErrorCall implements ListenerRegistry.ListenerEvent {

    private final ServiceCallback.ServiceErrorType error;

    private VisitsErrorCall(ServiceCallback.ServiceErrorType error) {
        this.error = error;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType error) {
        return new VisitsErrorCall(error);
    }

    /**
     * The error type is the only data passed on; any listener that is not a ProfileVisitsListener
     * throws ClassCastException.
     */
    @Override
    public void handle(Object object) {
        ((ProfileVisitsManager.ProfileVisitsListener) object).onVisitsFailed(error);
    }

}
