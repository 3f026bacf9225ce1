/*
 * Reports a failed updateRelation request to profile listeners. By the time it is dispatched,
 * addProfilesWithBundle has already stored the profile with the requested status, and the error
 * path only sends this event. handle casts each listener to ProfileRepository.ProfileListener and
 * forwards the error type and the caller's Bundle, uncopied, to onLoadError.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class RelationErrorAction implements ListenerRegistry.ListenerEvent {
	// ################################################################################################################
	// Private members
	// ################################################################################################################
	private final ServiceCallback.ServiceErrorType error;
	private final Bundle args;

	private RelationErrorAction(final ServiceCallback.ServiceErrorType error, final Bundle args) {
		this.error = error;
		this.args = args;
	}


	// ################################################################################################################
	// Public methods
	// ################################################################################################################
	public static ListenerRegistry.ListenerEvent create(final ServiceCallback.ServiceErrorType error, final Bundle args) {
		return new RelationErrorAction(error, args);
	}

	@Override public void handle(final Object listener) {
		((ProfileRepository.ProfileListener)listener).onLoadError(error, args);
	}
}
