/*
 * Event for a loaded mail-headers page. It hands listeners the repository's own mailCache map
 * rather than a copy. It asks the repository whether a continuation token exists at the time
 * handle runs, not when the event was created.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.util.ListenerRegistry;

final class MailHeadersNotifier implements ListenerRegistry.ListenerEvent {
    private final MailRepository repository;
    private final Bundle bundle;

    private MailHeadersNotifier(MailRepository repository, Bundle bundle) {
        this.repository = repository;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(MailRepository repository, Bundle bundle) {
        return new MailHeadersNotifier(repository, bundle);
    }

    @Override
    public void handle(Object listener) {
        ((MailRepository.MailListener) listener).onLoaded(repository.mailCache, repository.hasContinuationToken(), bundle);
    }
}
