/*
 * ServiceCaller that passes the call and callback to ExtrasHelper.requireNonNull and then hands
 * the callback directly to Retrofit's enqueue. Success and error handling are left entirely to the
 * ServiceCallback.
 */
package dk.telmemex.app.network.rest.caller;

import android.os.Handler;
import android.support.annotation.NonNull;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.logging.Logger;

import retrofit2.Call;

public class DefaultDelegatingServiceCaller implements ServiceCaller
{
	private static final String TAG = "DefaultDelegatingServiceCaller";
	
	@Override
	public <TResponse> void enqueue(@NonNull Call<TResponse> call, @NonNull ServiceCallback<TResponse> callback)
	{
		this.enqueue(call, callback, null);
	}
	
	/**
	 * The handler is never used. A non-null handler only logs a warning, and the callback is
	 * delivered however Retrofit delivers it. The two-argument enqueue passes null, which skips
	 * the warning.
	 */
	public <TResponse> void enqueue(@NonNull Call<TResponse> call, @NonNull ServiceCallback<TResponse> callback, @NonNull Handler callbackHandler)
	{
		ExtrasHelper.requireNonNull(call);
		ExtrasHelper.requireNonNull(callback);
		if (callbackHandler != null)
		{
			Logger.warn(TAG, "callbackHandler not supported in this implementation of ServiceCaller!");
		}
		call.enqueue(callback);
	}
}
