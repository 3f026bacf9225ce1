package dk.telmemex.app.manager;

import android.os.Bundle;

import dk.telmemex.app.util.ListenerRegistry;

/**
 * Keeps one bundle and passes it to owner's deliverError. Every listener must be a
 * CountersListener or the cast fails.
 */
final class SecondRequestRestCallback implements ListenerRegistry.ListenerEvent {
    private final ProfileCountersManager$2 owner;
    private final Bundle bundle;

    private SecondRequestRestCallback(ProfileCountersManager$2 owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ProfileCountersManager$2 owner, Bundle bundle) {
        return new SecondRequestRestCallback(owner, bundle);
    }

    @Override public void handle(Object listener) {
        owner.deliverError(bundle, (ProfileCountersManager.CountersListener) listener);
    }
}
