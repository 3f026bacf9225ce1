/*
 * Replays the visits snapshot to one newly registered ProfileVisitsListener through
 * onVisitsAvailable.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.util.ListenerRegistry;

import java.util.List;

final class VisitsListCall implements ListenerRegistry.ListenerEvent {

    private final ProfileVisitsManager manager;

    private final List visits;

    private VisitsListCall(ProfileVisitsManager manager, List visits) {
        this.manager = manager;
        this.visits = visits;
    }

    public static ListenerRegistry.ListenerEvent create(ProfileVisitsManager manager, List visits) {
        return new VisitsListCall(manager, visits);
    }

    /**
     * Unlike the list, the state is read from the manager when handled, so it reflects changes
     * made after registration.
     */
    @Override
    public void handle(Object object) {
        ((ProfileVisitsManager.ProfileVisitsListener) object).onVisitsAvailable(visits, manager.visitsState);
    }

}
