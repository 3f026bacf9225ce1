/*
 * Registers the device's FCM token with the backend push service. register needs an access token
 * from the OTP manager and a non-empty FCM token; without either it logs, records a tracking event
 * and stops. The request carries the token, app version, language, OS release and the subscription
 * id stored from the last successful registration. On success the server's id replaces the stored
 * one, so the next registration sends it. Each outcome is tracked as a "PushRegister" event, and
 * the method is also called when the FCM token is refreshed.
 */
package dk.telmemex.app.notification;

import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import dk.telmemex.app.App;
import dk.telmemex.app.network.rest.PushService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.logging.Logger;
import io.tpa.tpalib.tracking.EventTracking;

public class PushRegisterHandler
{
	public static void register()
	{
		Logger.debug("PushRegisterHandler", "register");
		
		if (!App.getSession().getManager().getOtpManager().hasAccessToken())
		{
			// Without auth tokens, we cannot register
			Logger.debug("PushRegisterHandler", "No access token");
			EventTracking.track("PushRegister", "No access token");
		}
		else
		{
			try
			{
				String token = FirebaseInstanceId.getInstance().getToken();
				if (TextUtils.isEmpty(token))
				{
					Logger.debug("PushRegisterHandler", "FCM token == null - Most likely running on an emulator that doesn't have Google Play Services installed (like Genymotion)");
					EventTracking.track("PushRegister", "Empty token");
					return;
				}
				
				Logger.debug("PushRegisterHandler", "FCM Registration Token: " + token);
				
				String appVersion = App.getAppInfo().getVersionName();
				String appLanguage = App.getAppInfo().getAppLanguage();
				String osVersion = Build.VERSION.RELEASE;
				// Read from preferences, where onSuccess below stores the id returned by the
				// server.
				String deviceId = App.getPreferences().getPushRegistrationId();
				PushService.RegisterRequest request = new PushService.RegisterRequest(token, appVersion, appLanguage, osVersion, deviceId);
				Logger.debug("PushRegisterHandler", "RegistrationRequest:\n" + request.toString());
				
				// Enqueued directly on the Retrofit call rather than through a ServiceCaller. The
				// anonymous callback uses the global session, so that session's failure listener
				// also sees errors.
				App.getRestClient()
						.getPushService()
						.register(request)
						.enqueue(new ServiceCallback<PushService.RegisterResponse>()
						{
							@Override
							public void onSuccess(PushService.RegisterResponse response)
							{
								Logger.debug("PushRegisterHandler", "Register push successfully");
								EventTracking.track("PushRegister", "Success");
								
								String deviceNotificationSubscriptionId = response.deviceNotificationSubscriptionId;
								// The stored id is overwritten with whatever the server returns,
								// including when it differs from the one sent.
								App.getPreferences().setPushRegistrationId(deviceNotificationSubscriptionId);
							}
							
							@Override
							public void onError(ServiceErrorType errorType, int httpResponseCode, Throwable e)
							{
								Logger.error("PushRegisterHandler", "Register push failed: " + errorType, e);
								EventTracking.track("PushRegister", "Failure");
							}
						});
			}
			catch (Exception e)
			{
				// Only exceptions thrown while building or enqueueing the request land here;
				// network and server errors arrive later in onError.
				Logger.error("PushRegisterHandler", "Failed to complete registration", e);
				EventTracking.track("PushRegister", "Exception");
			}
		}
	}
}
