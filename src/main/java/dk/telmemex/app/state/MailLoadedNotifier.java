package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.util.ListenerRegistry;

import java.util.Map;

/**
 * Event for a single mail load. It delivers the read-only snapshot given at creation, and reads
 * hasMore from the repository at handle time.
 */
final class MailLoadedNotifier implements ListenerRegistry.ListenerEvent {
    private final MailRepository repository;
    private final Map map;
    private final Bundle bundle;

    private MailLoadedNotifier(MailRepository repository, Map map, Bundle bundle) {
        this.repository = repository;
        this.map = map;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(MailRepository repository, Map map, Bundle bundle) {
        return new MailLoadedNotifier(repository, map, bundle);
    }

    @Override
    public void handle(Object listener) {
        ((MailRepository.MailListener) listener).onLoaded(map, repository.hasContinuationToken(), bundle);
    }
}
