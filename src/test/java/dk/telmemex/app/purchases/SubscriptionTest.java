/*
 * Checks the subscription screen end to end. A purchase is recorded in BillingServiceStandIn
 * before launch, then the user picks and confirms a plan. Afterwards the test compares the
 * server's user record, the app session and the store's ownership. A second case starts from an
 * account already at level Plus and follows two confirmation dialogs to the store listing for the
 * app itself.
 */
package dk.telmemex.app.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.ui.settings.SubscriptionActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends ServerTest
{
    static final String SEVEN_DAYS = "dk.telmemex.app.iap.membership.7days";
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    JsonObject me;

    @Before
    public void start() throws Exception
    {
        me = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        Store.install();
    }

    @Test
    public void boughtSevenDaysAreRecordedWithTheirExpiry() throws Exception
    {
        // Bought before the app launches, so the purchase is already in the store when the app
        // starts.
        Store.buy(SEVEN_DAYS, me);
        app.launchSignedIn(server, me);
        Activity screen = app.open(SubscriptionActivity.createIntent(RuntimeEnvironment.getApplication()));
        app.run(500);
        screen.findViewById(R.id.subscription_activity_buy_7_days_plus_membership).performClick();
        assertTrue("the chosen plan shows", screen.findViewById(R.id.subscription_activity_buy_7_days_plus_membership_selected).isShown());
        screen.findViewById(R.id.subscription_activity_confirm_button).performClick();
        app.run(1000);

        assertEquals("Plus7Days", me.get("accountLevel").getAsString());
        Date expiry = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).parse(me.get("accountLevelExpireDateTime").getAsString());
        // The expiry must lie seven days ahead, 604,800,000 ms, within 60,000 ms either way to
        // allow for the time the flow takes.
        assertEquals(7 * DAY, expiry.getTime() - System.currentTimeMillis(), 60_000);
        assertEquals(OwnProfile.Membership.Plus7Days, App.getSession().getAccount().getMembership());
        // After confirming, the product is expected to be no longer owned in the store.
        assertFalse(BillingServiceStandIn.owns(SEVEN_DAYS));
    }

    @Test
    public void plusMemberIsSentToTheStorePage() throws Exception
    {
        // Set on the server record before launch, so the app signs in already at level Plus.
        me.addProperty("accountLevel", "Plus");
        app.launchSignedIn(server, me);
        Activity screen = app.open(SubscriptionActivity.createIntent(RuntimeEnvironment.getApplication()));
        app.run(500);
        screen.findViewById(R.id.subscription_activity_confirm_button).performClick();
        // Two dialogs follow each other; each OK is pressed on the newest dialog, with time run in
        // between so the second one can appear.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        app.run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must point at the store's details page for this app's own package.
        assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
    }
}
