/*
 * Event for a failed single-mail load. It passes the error type and the bundle given to loadMail
 * to a MailListener's onError. Listeners get no mail id, so the bundle is their only link back to
 * the request.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class MailErrorNotifier implements ListenerRegistry.ListenerEvent {
    private final ServiceCallback.ServiceErrorType error;
    private final Bundle bundle;

    private MailErrorNotifier(ServiceCallback.ServiceErrorType error, Bundle bundle) {
        this.error = error;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ServiceCallback.ServiceErrorType error, Bundle bundle) {
        return new MailErrorNotifier(error, bundle);
    }

    @Override
    public void handle(Object listener) {
        ((MailRepository.MailListener) listener).onError(error, bundle);
    }
}
