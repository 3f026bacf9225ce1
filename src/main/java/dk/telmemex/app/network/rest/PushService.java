/*
 * Registers and unregisters the device for push notifications. register sends the push token with
 * app and OS details and gets back a deviceNotificationSubscriptionId, and unregister sends that
 * id back.
 */
package dk.telmemex.app.network.rest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushService {
    String PUSH_ENDPOINT = "/api/v2/Push";

    @POST("/api/v2/Push/Register")
    Call<RegisterResponse> register(@Body RegisterRequest body);

    @POST("/api/v2/Push/Unregister")
    Call<Void> unregister(@Body UnregisterRequest body);

    /**
     * The push token goes out nested as google.token, next to the app version, app language, OS
     * version and deviceNotificationSubscriptionId.
     */
    class RegisterRequest {
        public final GooglePushToken google;
        public final String appVersion;
        public final String appLanguage;
        public final String osVersion;
        public final String deviceNotificationSubscriptionId;

        public RegisterRequest(String token, String appVersion, String appLanguage, String osVersion, String deviceNotificationSubscriptionId) {
            this.google = new GooglePushToken(token);
            this.appVersion = appVersion;
            this.appLanguage = appLanguage;
            this.osVersion = osVersion;
            this.deviceNotificationSubscriptionId = deviceNotificationSubscriptionId;
        }

        @Override
        public String toString() {
            return "token: " + google.toString() + "\nappVersion: " + appVersion +
                    "\nappLanguage: " + appLanguage + "\nosVersion: " + osVersion +
                    "\ndeviceNotificationSubscriptionId: " + deviceNotificationSubscriptionId;
        }
    }

    class GooglePushToken {
        public final String token;

        GooglePushToken(String token) {
            this.token = token;
        }

        @Override
        public String toString() {
            return token;
        }
    }

    class RegisterResponse {
        public String deviceNotificationSubscriptionId;
    }

    /**
     * Body for unregister, holding only the subscription id that register returned.
     */
    class UnregisterRequest {
        public final String deviceNotificationSubscriptionId;

        public UnregisterRequest(String deviceNotificationSubscriptionId) {
            this.deviceNotificationSubscriptionId = deviceNotificationSubscriptionId;
        }
    }
}
