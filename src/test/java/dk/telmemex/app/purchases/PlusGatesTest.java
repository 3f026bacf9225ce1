/*
 * Checks that calling from a profile needs Plus or a trial that has not expired. pressCall signs
 * in, opens the other user's profile, presses call and returns the activity in front after 200 ms.
 * trialUntil writes Trial and an expiry into the user's JSON, so it has to run before pressCall
 * signs in. Without Plus the profile shows an error whose button opens the subscription screen.
 */
package dk.telmemex.app.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dk.telmemex.app.R;
import dk.telmemex.app.ui.settings.SubscriptionActivity;
import dk.telmemex.app.ui.voip.VoIPConversationActivity;

@RunWith(RobolectricTestRunner.class)
public class PlusGatesTest extends StoreTest
{
    Activity pressCall() throws Exception
    {
        app.launchSignedIn(server, me);
        Activity profile = Store.openProfile(app, server, me, other);
        profile.findViewById(R.id.browser_profile_activity_action_call_button).performClick();
        return app.run(200);
    }

    void trialUntil(long expiry)
    {
        me.addProperty("accountLevel", "Trial");
        // Formats the expiry with milliseconds and a numeric zone offset, using Locale.ROOT so the
        // digits do not depend on the device locale.
        me.addProperty("accountLevelExpireDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(new Date(expiry)));
    }

    @Test
    public void callWithoutPlusLeadsToTheSubscriptionScreen() throws Exception
    {
        Activity profile = pressCall();
        assertTrue(Store.shows(profile, profile.getString(R.string.ERROR_PLUS_ACCOUNT_REQUIRED)));
        Store.find(profile.getWindow().getDecorView(), profile.getString(R.string.ERROR_PLUS_ACCOUNT_REQUIRED_BUTTON)).performClick();
        assertEquals(SubscriptionActivity.class, app.run(500).getClass());
    }

    @Test
    public void expiredTrialNeedsPlus() throws Exception
    {
        // The trial ended one minute ago.
        trialUntil(System.currentTimeMillis() - 60_000);
        Activity profile = pressCall();
        assertTrue(Store.shows(profile, profile.getString(R.string.ERROR_PLUS_ACCOUNT_REQUIRED)));
    }

    @Test
    public void runningTrialCalls() throws Exception
    {
        // The trial runs one more hour; a text from the other user is sent first, and then call
        // opens the VoIP screen.
        trialUntil(System.currentTimeMillis() + 60 * 60_000);
        server.chat.sendText(other.get("id").getAsString(), me.get("id").getAsString(), "Hej Anna");
        assertEquals(VoIPConversationActivity.class, pressCall().getClass());
    }
}
