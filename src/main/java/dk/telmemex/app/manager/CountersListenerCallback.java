package dk.telmemex.app.manager;

import dk.telmemex.app.util.ListenerRegistry;

/**
 * Hands each listener owner's current count, with no extras, when the registry dispatches; every
 * registered listener must be a CountersListener or the cast fails.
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
        ((ProfileCountersManager.CountersListener) listener).onCount(owner.count, null);
    }
}
