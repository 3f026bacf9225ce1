/*
 * Delivers the error of a failed recommended page request to profile listeners. loadRecommended
 * creates it in onError under the repository lock, before clearing recommendedCall, and dispatches
 * it. handle casts each listener to ProfileRepository.ProfileListener and passes the error type
 * and the Bundle tagged with argEndpointCategory Recommended to onLoadError, leaving
 * hasMoreRecommended untouched.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

final class RecommendedErrorAction implements ListenerRegistry.ListenerEvent {
	// ################################################################################################################
	// Private members
	// ################################################################################################################
	private final ServiceCallback.ServiceErrorType error;
	private final Bundle args;

	private RecommendedErrorAction(final ServiceCallback.ServiceErrorType error, final Bundle args) {
		this.error = error;
		this.args = args;
	}


	// ################################################################################################################
	// Public methods
	// ################################################################################################################
	public static ListenerRegistry.ListenerEvent create(final ServiceCallback.ServiceErrorType error, final Bundle args) {
		return new RecommendedErrorAction(error, args);
	}

	@Override public void handle(final Object listener) {
		((ProfileRepository.ProfileListener)listener).onLoadError(error, args);
	}
}
