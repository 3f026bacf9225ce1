package dk.telmemex.app.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import dk.telmemex.app.logging.Logger;

/**
 * Re-registers for push notifications when the FCM token is refreshed.
 */
public class NotificationInstanceIDService extends FirebaseInstanceIdService
{
	@Override
	public void onTokenRefresh()
	{
		Logger.debug("NotificationInstanceIDService", "Refreshing FCM Registration Token");
		// Read only for logging; PushRegisterHandler fetches the token again itself.
		String token = FirebaseInstanceId.getInstance().getToken();
		Logger.debug("NotificationInstanceIDService", "Token: " + token);
		
		// Firebase token might have changed, so re-register
		PushRegisterHandler.register();
	}
}
