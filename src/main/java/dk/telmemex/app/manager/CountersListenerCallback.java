package dk.telmemex.app.manager;

import dk.telmemex.app.util.ListenerRegistry;

/**
 * Forwarded to owner when the registry dispatches; every registered listener must be a
 * CountersListener or the cast fails.
 */
final class CountersListenerCallback implements ListenerRegistry.ListenerEvent {
    private final ProfileCountersManager owner;

    private CountersListenerCallback(ProfileCountersManager owner) {
        this.owner = owner;
    }

    public static ListenerRegistry.ListenerEvent create(ProfileCountersManager owner) {
        return new CountersListenerCallback(owner);
    }

    @Override public void handle(Object listener) {
        owner.notifyListener((ProfileCountersManager.CountersListener) listener);
    }
}
