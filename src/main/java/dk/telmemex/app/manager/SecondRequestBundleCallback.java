package dk.telmemex.app.manager;

import android.os.Bundle;

import dk.telmemex.app.util.ListenerRegistry;

/**
 * Keeps one bundle and hands each listener owner's current count with it. Every listener must be
 * a CountersListener or the cast fails.
 */
final class SecondRequestBundleCallback implements ListenerRegistry.ListenerEvent {
    private final ProfileCountersManager owner;
    private final Bundle bundle;

    private SecondRequestBundleCallback(ProfileCountersManager owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ProfileCountersManager owner, Bundle bundle) {
        return new SecondRequestBundleCallback(owner, bundle);
    }

    @Override public void handle(Object listener) {
        ((ProfileCountersManager.CountersListener) listener).onCount(owner.count, bundle);
    }
}
