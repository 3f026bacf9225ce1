/*
 * Obtains OAuth access and refresh tokens from OAuthService, either by logging in with a phone
 * number and one-time code or by exchanging a refresh token, and reports outcomes to OTPListener
 * instances. On success each enqueued path stores the refresh token in App preferences and keeps
 * the access token in memory on this object. requestTokens reports onTokens or onFailure, while
 * requestTokensNoCallback and refreshTokensAsync report onStart or onRefreshFailure. refreshTokens
 * only builds the call, leaving execution and token storage to its caller. clear empties the
 * access token before the base clear runs.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.App;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.network.rest.OAuthService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;
import dk.telmemex.app.util.StringUtils;

import retrofit2.Call;

public class OTPManager extends ListenerRegistry<OTPManager.OTPListener> {

	private final OAuthService service;
	/**
	 * Starts empty and returns to empty on clear; hasAccessToken treats a blank value as no token.
	 */
	private String accessToken = "";

	public OTPManager(OAuthService service) {
		super("OTPManager");
		this.service = service;
	}

	@Override
	public void clear() {
		accessToken = "";
		super.clear();
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public interface OTPListener {

		void onStart();
		void onTokens(OwnProfile me);
		void onFailure(ServiceCallback.ServiceErrorType errorType, Throwable throwable);
		void onRefreshFailure(ServiceCallback.ServiceErrorType errorType, Throwable throwable);
	}

	/** No-op implementation of {@link OTPListener} */
	public static class OTPListenerAdapter implements OTPListener {

		@Override
		public void onStart() {}
		@Override
		public void onTokens(OwnProfile me) {}
		@Override
		public void onFailure(ServiceCallback.ServiceErrorType errorType, Throwable throwable) {}
		@Override
		public void onRefreshFailure(ServiceCallback.ServiceErrorType errorType, Throwable throwable) {}
	}

	public void requestTokens(String countryCode, String phoneNumber, String otp, OwnProfile profile) {
		// Country code and number are joined with no separator: "45" and "12345678" give
		// "4512345678".
		String username = countryCode + phoneNumber;
		Call<OAuthService.TokenResponse> call = service.getAccessAndRefreshToken(
				OAuthService.GrantType.ACCESS_TOKEN.type,
				username,
				otp,
				"offline_access");
		call.enqueue(new ServiceCallback<OAuthService.TokenResponse>() {
			@Override
			public void onSuccess(OAuthService.TokenResponse response) {
				// The refresh token is saved and the access token set before listeners run, so a
				// listener sees both.
				App.getPreferences().setRefreshToken(response.refreshToken);
				setAccessToken(response.accessToken);
				// The profile handed to listeners is the caller's argument, not anything read from
				// the response.
				dispatchEvent(l -> l.onTokens(profile));
			}
			@Override
			public void onError(ServiceErrorType errorType, int httpStatusCode, Throwable error) {
				dispatchEvent(l -> l.onFailure(errorType, error));
			}
		});
	}

	public void requestTokensNoCallback(String countryCode, String phoneNumber, String otp) {
		String username = countryCode + phoneNumber;
		Call<OAuthService.TokenResponse> call = service.getAccessAndRefreshToken(
				OAuthService.GrantType.ACCESS_TOKEN.type,
				username,
				otp,
				"offline_access");
		call.enqueue(new ServiceCallback<OAuthService.TokenResponse>() {
			@Override
			public void onSuccess(OAuthService.TokenResponse response) {
				App.getPreferences().setRefreshToken(response.refreshToken);
				setAccessToken(response.accessToken);
				// Success is reported through onStart and failure through onRefreshFailure, the
				// same events refreshTokensAsync uses, so listeners cannot tell this login from a
				// refresh.
				dispatchEvent(l -> l.onStart());
			}
			@Override
			public void onError(ServiceErrorType errorType, int httpStatusCode, Throwable error) {
				dispatchEvent(l -> l.onRefreshFailure(errorType, error));
			}
		});
	}

	/**
	 * Returns the call without running it; nothing is stored or dispatched here.
	 */
	public Call<OAuthService.TokenResponse> refreshTokens(String refreshToken) {
		Call<OAuthService.TokenResponse> call = service.refreshTokens(
				OAuthService.GrantType.REFRESH_TOKEN.type,
				refreshToken);
		return call;
	}

	public void refreshTokensAsync(String refreshToken) {
		Call<OAuthService.TokenResponse> call = service.refreshTokens(
				OAuthService.GrantType.REFRESH_TOKEN.type,
				refreshToken);
		call.enqueue(new ServiceCallback<OAuthService.TokenResponse>() {
			@Override
			public void onSuccess(OAuthService.TokenResponse response) {
				App.getPreferences().setRefreshToken(response.refreshToken);
				setAccessToken(response.accessToken);
				dispatchEvent(l -> l.onStart());
			}
			@Override
			public void onError(ServiceErrorType errorType, int httpStatusCode, Throwable error) {
				dispatchEvent(l -> l.onRefreshFailure(errorType, error));
			}
		});
	}

	/**
	 * True once a success callback or setAccessToken has set a non-blank token and no clear has
	 * followed.
	 */
	public boolean hasAccessToken() {
		return !StringUtils.isBlank(accessToken);
	}
}
