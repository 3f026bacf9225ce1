/*
 * An immutable event carrying a visits collection and a changed flag, delivered to
 * ProfileVisitsListener.onVisitsLoaded when the registry dispatches it.
 */
package dk.telmemex.app.state;

import dk.telmemex.app.util.ListenerRegistry;

import java.util.Collection;

final class VisitsLoaded implements ListenerRegistry.ListenerEvent {
    /**
     * A raw Collection, so no element type is checked here. Listeners receive whatever
     * ProfileVisitsRepository passes in, which is its read-only view of ProfileVisit values.
     */
    private final Collection visits;
    private final boolean dataChanged;

    private VisitsLoaded(Collection visits,
                         boolean dataChanged) {
        this.visits = visits;
        this.dataChanged = dataChanged;
    }

    public static ListenerRegistry.ListenerEvent create(Collection visits, boolean dataChanged) {
        return new VisitsLoaded(visits, dataChanged);
    }

    @Override
    public void handle(Object listener) {
        ((ProfileVisitsRepository.ProfileVisitsListener) listener).onVisitsLoaded(visits, dataChanged);
    }
}
