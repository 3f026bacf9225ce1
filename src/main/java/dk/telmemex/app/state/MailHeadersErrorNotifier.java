/*
 * Event for a failed mail-headers page load. It calls the same MailListener onError as
 * MailErrorNotifier, so a listener can tell a headers failure from a mail failure only through the
 * pass-through bundle it supplied.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class MailHeadersErrorNotifier implements ListenerRegistry.ListenerEvent {
    private final ServiceCallback.ServiceErrorType error;
    private final Bundle bundle;

    private MailHeadersErrorNotifier(ServiceCallback.ServiceErrorType error, Bundle bundle) {
        this.error = error;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType error, Bundle bundle) {
        return new MailHeadersErrorNotifier(error, bundle);
    }


    @Override
    public void handle(Object listener) {
        ((MailRepository.MailListener) listener).onError(error, bundle);
    }
}
