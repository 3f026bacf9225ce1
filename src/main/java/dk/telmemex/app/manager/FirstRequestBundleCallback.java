package dk.telmemex.app.manager;

import android.os.Bundle;

import dk.telmemex.app.util.ListenerRegistry;

/**
 * Keeps one bundle and passes it to owner's deliverResult. Every listener must be a
 * CountersListener or the cast fails.
 */
final class FirstRequestBundleCallback implements ListenerRegistry.ListenerEvent {
    private final ProfileCountersManager$1 owner;
    private final Bundle bundle;

    private FirstRequestBundleCallback(ProfileCountersManager$1 owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ProfileCountersManager$1 owner, Bundle bundle) {
        return new FirstRequestBundleCallback(owner, bundle);
    }

    @Override public void handle(Object listener) {
        owner.deliverResult(bundle, (ProfileCountersManager.CountersListener) listener);
    }
}
