/*
 * Hands a VisitsState, fixed when created, to each ProfileVisitsListener via onVisitsStateChanged;
 * ProfileVisitsManager broadcasts it when hasChanges reports a move.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.util.ListenerRegistry;

final class VisitsStateCall implements ListenerRegistry.ListenerEvent {

    private final ProfileVisitsManager.ProfileVisitsListener.VisitsState state;

    private VisitsStateCall(ProfileVisitsManager.ProfileVisitsListener.VisitsState state) {
        this.state = state;
    }

    public static ListenerRegistry.ListenerEvent create(ProfileVisitsManager.ProfileVisitsListener.VisitsState state) {
        return new VisitsStateCall(state);
    }

    /**
     * Listeners of another type throw ClassCastException at the cast.
     */
    @Override
    public void handle(Object object) {
        ((ProfileVisitsManager.ProfileVisitsListener) object).onVisitsStateChanged(state);
    }

}
