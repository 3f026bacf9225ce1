/*
 * Turns Retrofit's two callback paths into a single onSuccess and a single onError for subclasses.
 * onResponse sends a 2xx body to onSuccess. For other status codes it parses the error body into
 * ServiceErrorResponse and maps its errorCode to a ServiceErrorType. onFailure picks NoInternet,
 * ServerUnreachable or Default from connectivity and the exception class. Every non-canceled error
 * goes first to the session's failure listener, if one is set, and then to onError. Cancellations
 * skip the listener and reach onError as Canceled.
 */
package dk.telmemex.app.network.rest.callback;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import dk.telmemex.app.App;
import dk.telmemex.app.AppSession;
import dk.telmemex.app.R;
import dk.telmemex.app.util.ConnectivityUtils;
import dk.telmemex.app.logging.Logger;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Separates the retrofit callback logic into a success part (onSuccess) and an error part (onError),
 * mapping failures and server error codes to a ServiceErrorType.
 */
public abstract class ServiceCallback<TResponse> implements Callback<TResponse>
{
	/**
	 * Built from the runtime class, so each subclass logs under its own tag. An anonymous subclass
	 * has an empty simple name and logs as "ServiceCallback[]".
	 */
	private final String TAG = "ServiceCallback[" + this.getClass().getSimpleName() + "]";
	
	protected final AppSession appSession;
	
	protected ServiceCallback()
	{
		// The global session is read once, here, so a session set on App after construction is not
		// seen by this callback.
		this.appSession = App.getSession();
	}
	
	/**
	 * Can have other appSession's than the global one.
	 *
	 * @param appSession the session whose failure listener is notified on errors
	 */
	protected ServiceCallback(AppSession appSession)
	{
		this.appSession = appSession;
	}
	
	@Override
	public void onResponse(Call<TResponse> call, Response<TResponse> response)
	{
		// A canceled call is reported as Canceled even if a response arrived, so onSuccess never
		// runs for it.
		if (call.isCanceled())
		{
			this.reportCanceled();
		}
		else
		{
			// 'successful' does not necessarily mean 'success'.
			// isSuccessful just means that it returns true when the reponse code is in the range 200-300
			if (response.isSuccessful())
			{
				this.onSuccess(response.body());
			}
			else
			{
				int httpResponseCode = response.code();
				try
				{
					// The error body is parsed with the Retrofit instance's own converter. The
					// server's errorCode, not the HTTP status, picks the error type, and the HTTP
					// status is passed along separately.
					ServiceErrorResponse errorResponse = (ServiceErrorResponse) App.getRestClient()
							.getRetrofit()
							.responseBodyConverter(ServiceErrorResponse.class, new Annotation[0])
							.convert(response.errorBody());
					this.reportError(ServiceErrorType.fromCode(errorResponse.code), httpResponseCode, null);
				}
				catch (IOException | JsonParseException e)
				{
					Logger.error(TAG, "Error creating ServiceErrorResponse: httpResponseCode=" + httpResponseCode + ", errorBody=" + response.errorBody()
							.toString(), e);
					// A fresh ServiceErrorResponse has code 0, which matches no constant, so
					// fromCode returns Default and the parse exception is passed along with it.
					this.reportError(ServiceErrorType.fromCode(new ServiceErrorResponse().code), httpResponseCode, e);
				}
			}
		}
	}
	
	@Override
	public void onFailure(Call<TResponse> call, Throwable e)
	{
		if (call.isCanceled())
		{
			this.reportCanceled();
		}
		else
		{
			// Connectivity is checked before the exception type, so a timeout while the device is
			// offline is reported as NoInternet, not ServerUnreachable.
			if (!ConnectivityUtils.isNetworkAvailable(App.getInstance().getApplicationContext()))
			{
				// Transport failures have no HTTP status, so 0 is passed in every branch here.
				this.reportError(ServiceErrorType.NoInternet, 0, e);
			}
			else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof ConnectException)
			{
				this.reportError(ServiceErrorType.ServerUnreachable, 0, e);
			}
			else
			{
				this.reportError(ServiceErrorType.Default, 0, e);
			}
		}
	}
	
	/**
	 * The session-wide listener runs before the subclass's onError, for every error except
	 * cancellation.
	 */
	private void reportError(ServiceErrorType errorType, int httpResponseCode, Throwable e)
	{
		if (this.appSession.hasFailureListener())
		{
			this.appSession.getFailureListener().onFailure(errorType, httpResponseCode, e);
		}
		this.onError(errorType, httpResponseCode, e);
	}
	
	/**
	 * The session's failure listener is not notified; only onError sees a cancellation.
	 */
	private void reportCanceled()
	{
		this.onError(ServiceErrorType.Canceled, 0, null);
	}
	
	public abstract void onSuccess(TResponse response);
	
	public abstract void onError(ServiceErrorType errorType, int httpResponseCode, Throwable e);
	
	/**
	 * Negative codes are set on the client (cancellation, connectivity), and positive codes come
	 * from the server's errorCode field. messageResId names a user-facing string, and Canceled
	 * uses 0, which hasMessage reports as no message.
	 */
	public enum ServiceErrorType
	{
		Canceled(-2000, 0),
		
		// Client error codes
		NoInternet(-1000, R.string.ERROR_NO_INTERNET),
		ServerUnreachable(-1001, R.string.ERROR_SERVER_UNREACHABLE),
		
		// Server error code
		Default(1000),
		InvalidInput(1100),
		InvalidZipCode(1110),
		PurchaseInvalid(1120, R.string.IAP_ERROR_PURCHASE_INVALID),
		PurchaseHasAlreadyBeenUsed(1130, R.string.IAP_ERROR_PURCHASE_ALREADY_USED),
		InvalidSignupCode(1140, R.string.SIGNUP_OTP_DECLINED_DESCRIPTION),
		ExpiredOTPBecauseTooManyAttempts(1150, R.string.SIGNUP_OTP_ERROR_EXPIRED),
		UserNotFound(2001, R.string.LOGIN_ERROR_USER_NOT_FOUND),
		UserAlreadyExists(2002, R.string.SIGNUP_PHONE_ERROR_ALREADY_EXISTS),
		InternalServerError(5000),
		ApplicationOutdated(6000),
		
		// Other
		CantChatWithCharmWithoutMatch(8010, R.string.CHAT_ERROR_CHAT_WAITING_FOR_MATCH),
		;
		
		public final int code;
		public final int messageResId;
		
		/**
		 * Server codes without their own text fall back to the generic error message.
		 */
		ServiceErrorType(int code)
		{
			this(code, R.string.DEFAULT_ERROR_MESSAGE);
		}
		
		ServiceErrorType(int code, int messageResId)
		{
			this.code = code;
			this.messageResId = messageResId;
		}
		
		/**
		 * Linear scan over all constants. For example, 1110 gives InvalidZipCode, while an
		 * unlisted code such as 4040 gives Default.
		 */
		public static ServiceErrorType fromCode(int faultCode)
		{
			for (ServiceErrorType reason : values())
			{
				if (reason.code == faultCode)
				{
					return reason;
				}
			}
			return ServiceErrorType.Default;
		}
		
		public boolean hasMessage()
		{
			return this.messageResId != 0;
		}
		
		@Override
		public String toString()
		{
			// Log form, for example "InvalidZipCode(1110)".
			return this.name() + "(" + this.code + ")";
		}
	}
	
	/**
	 * Shape of the server's error JSON. A missing errorCode leaves code at 0, which fromCode maps
	 * to Default.
	 */
	@SuppressWarnings("unused")
	private static class ServiceErrorResponse
	{
		@SerializedName("errorCode")
		public int code;
		@SerializedName("errorMessage")
		public String message;
	}
}
