/*
 * Logging-only ServiceCallback. onSuccess writes a verbose line only when a success message was
 * given, while onError always logs the failure message with the error type, HTTP status and
 * throwable.
 */
package dk.telmemex.app.network.rest.callback;

import dk.telmemex.app.logging.Logger;

public class SimpleServiceCallback<T> extends ServiceCallback<T>
{
	private static final String TAG = "SimpleServiceCallback";
	
	private final String successMessage;
	private final String failureMessage;
	
	public SimpleServiceCallback()
	{
		// No success message, so successes are silent, and failures log under the prefix
		// "Failure".
		this(null, "Failure");
	}
	
	public SimpleServiceCallback(String successMessage, String failureMessage)
	{
		this.successMessage = successMessage;
		this.failureMessage = failureMessage;
	}
	
	@Override
	public void onSuccess(T response)
	{
		if (this.successMessage != null)
		{
			Logger.verbose(TAG, this.successMessage);
		}
	}
	
	@Override
	public void onError(ServiceErrorType errorType, int httpResponseCode, Throwable e)
	{
		Logger.error(TAG, this.failureMessage + ": " + errorType + ", httpResponseCode=" + httpResponseCode, e);
	}
}
