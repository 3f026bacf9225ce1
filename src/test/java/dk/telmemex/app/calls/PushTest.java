/*
 * Tests push handling. Signing in registers the device's push token with the server, and a token
 * refresh reuses the stored subscription. Each incoming push type becomes a notification whose tap
 * routes through the redirect activity. deliver plays the push service by starting the messaging
 * service with an intent, then reads back the posted notification, and text joins its title and
 * body for comparison.
 */
package dk.telmemex.app.calls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.telmemex.app.App;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.notification.NotificationInstanceIDService;
import dk.telmemex.app.notification.NotificationMessagingService;
import dk.telmemex.app.ui.NotificationRedirectActivity;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.onboarding.OnboardingSplashActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest
{
    JsonObject anna;

    @Before
    public void setUp() throws Exception
    {
        anna = server.addUser("45", "11111111", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
    }

    @Test
    public void signedInDeviceRegistersItsPushTokenAndKeepsTheSubscriptionOnRefresh() throws Exception
    {
        app.launchSignedIn(server, anna);
        // Sign-in leaves exactly one subscription. Its fields mirror the token, app version, app
        // language and OS release the client reports.
        assertEquals(1, server.calls.subscriptions.size());
        Map.Entry<String, JsonObject> registered = server.calls.subscriptions.entrySet().iterator().next();
        JsonObject subscription = registered.getValue();
        assertEquals(anna.get("id").getAsString(), subscription.get("userId").getAsString());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), subscription.get("token").getAsString());
        assertEquals(App.getAppInfo().getVersionName(), subscription.get("appVersion").getAsString());
        assertEquals(App.getAppInfo().getAppLanguage(), subscription.get("appLanguage").getAsString());
        assertEquals(Build.VERSION.RELEASE, subscription.get("osVersion").getAsString());
        // The server's key for the subscription is stored locally as the registration id, and the
        // refresh below must keep it.
        assertEquals(registered.getKey(), App.getPreferences().getPushRegistrationId());

        // A refreshed push token registers again under the stored subscription.
        Robolectric.buildService(NotificationInstanceIDService.class).create().startCommand(0, 1);
        app.run(500);
        // Still exactly one subscription under the same key, so the refresh updated it instead of
        // adding a second.
        assertEquals(1, server.calls.subscriptions.size());
        assertEquals(registered.getKey(), App.getPreferences().getPushRegistrationId());
    }

    /** Delivers a push message as the push service does and returns the notification it shows. */
    static Notification deliver(String... extras)
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, NotificationMessagingService.class);
        // Extras come as key and value pairs: index i is the key and i + 1 its value, so callers
        // pass an even number of strings.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(NotificationMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0. Every delivery also asserts default importance
        // on its channel and a tap that opens the redirect activity.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(notification.getChannelId()).getImportance());
        // The saved intent is what a tap on the notification would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationRedirectActivity.class.getName(), tap.getComponent().getClassName());
        return notification;
    }

    static String text(Notification notification)
    {
        // Joining title and body with " / " checks both in one string. A missing part shows up as
        // "null".
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void eachPushTypeShowsItsNotificationOnTheChannel()
    {
        // Each push carries only the extras its type uses. Types without a title or message get
        // fixed wording, and a push with no type falls back to a default title above its message.
        assertEquals("Sale / Plus for half", text(deliver("type", "News", "title", "Sale", "message", "Plus for half")));
        assertEquals("New mail / You have a new mail", text(deliver("type", "Mail")));
        assertEquals("New match / You and Bo like each other", text(deliver("type", "RelationMatch", "senderUsername", "Bo")));
        assertEquals("Bo sent you a message / Hej", text(deliver("type", "ChatText", "senderUsername", "Bo", "message", "Hej")));
        assertEquals("Bo sent you a picture / \uD83D\uDCF7", text(deliver("type", "ChatImage", "senderUsername", "Bo")));
        assertEquals("Telmemex / Something new is waiting for you", text(deliver("type", "Birthday")));
        assertEquals("Telmemex / Hi", text(deliver("message", "Hi")));
    }

    @Test
    public void tappingANotificationOpensMainWhenSignedInElseTheSplash() throws Exception
    {
        Intent tap = shadowOf(deliver("type", "Mail").contentIntent).getSavedIntent();
        // While signed out, the redirect activity goes on to the onboarding splash.
        Activity redirect = app.open(tap);
        assertEquals(OnboardingSplashActivity.class.getName(),
                shadowOf(redirect).getNextStartedActivity().getComponent().getClassName());

        // After sign-in, the same saved tap leads to the main screen.
        app.launchSignedIn(server, anna);
        app.open(tap);
        assertEquals(MainActivity.class, app.run(1000).getClass());
    }
}
