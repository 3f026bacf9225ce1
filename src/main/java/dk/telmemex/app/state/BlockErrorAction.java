/*
 * Carries the error of a failed blockUser request, together with the caller's Bundle, to profile
 * listeners. ProfileRepository.blockProfile builds it through create in that request's onError and
 * passes it to dispatchEvent. handle then casts each listener it receives to
 * ProfileRepository.ProfileListener and forwards both values unchanged to onLoadError.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class BlockErrorAction implements ListenerRegistry.ListenerEvent {
	// ################################################################################################################
	// Private members
	// ################################################################################################################
	private final ServiceCallback.ServiceErrorType error;
	private final Bundle args;

	private BlockErrorAction(final ServiceCallback.ServiceErrorType error, final Bundle args) {
		this.error = error;
		this.args = args;
	}


	// ################################################################################################################
	// Public methods
	// ################################################################################################################
	public static ListenerRegistry.ListenerEvent create(final ServiceCallback.ServiceErrorType error, final Bundle args) {
		return new BlockErrorAction(error, args);
	}

	/**
	 * The Bundle is the caller's own object, not a copy, and carries no argEndpointCategory from
	 * this path.
	 */
	@Override public void handle(final Object listener) {
		((ProfileRepository.ProfileListener)listener).onLoadError(error, args);
	}
}
