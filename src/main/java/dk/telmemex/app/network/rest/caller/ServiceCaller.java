/*
 * Contract for starting a Retrofit call asynchronously, with its outcome routed to a
 * ServiceCallback.
 */
package dk.telmemex.app.network.rest.caller;

import android.support.annotation.NonNull;

import dk.telmemex.app.network.rest.callback.ServiceCallback;

import retrofit2.Call;

public interface ServiceCaller
{
	<TResponse> void enqueue(@NonNull Call<TResponse> call, @NonNull ServiceCallback<TResponse> callback);
}
