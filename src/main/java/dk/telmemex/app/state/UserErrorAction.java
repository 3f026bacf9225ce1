/*
 * Reports a failed single-user fetch from ProfileRepository.loadUser to profile listeners. It is
 * created and dispatched without the repository lock, and its Bundle never holds
 * argEndpointCategory; with the one-argument loadUser it is null. handle casts each listener to
 * ProfileRepository.ProfileListener and forwards the error type and that Bundle to onLoadError.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class UserErrorAction implements ListenerRegistry.ListenerEvent {
	// ################################################################################################################
	// Private members
	// ################################################################################################################
	private final ServiceCallback.ServiceErrorType error;
	private final Bundle args;

	private UserErrorAction(final ServiceCallback.ServiceErrorType error, final Bundle args) {
		this.error = error;
		this.args = args;
	}


	// ################################################################################################################
	// Public methods
	// ################################################################################################################
	public static ListenerRegistry.ListenerEvent create(final ServiceCallback.ServiceErrorType error, final Bundle args) {
		return new UserErrorAction(error, args);
	}

	@Override public void handle(final Object listener) {
		((ProfileRepository.ProfileListener)listener).onLoadError(error, args);
	}
}
