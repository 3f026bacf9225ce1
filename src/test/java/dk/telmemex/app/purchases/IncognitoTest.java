/*
 * Tests incognito sessions bought from a profile page. The manager package is instrumented, so its
 * clock follows Robolectric's, which only idleFor moves forward. The session timer runs on its own
 * looper thread, so tickUntilShown advances the main looper one second at a time, idles that
 * thread's looper, then idles the main looper again to deliver what the timer posted, checking the
 * screen after each step. The third test stores an end time and a refresh token before launch, so
 * the app starts signed in with a session already running.
 */
package dk.telmemex.app.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.IncognitoManager;
import dk.telmemex.app.ui.main.MainActivity;

/** The incognito timer reads the clock through System.currentTimeMillis, so its package runs on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "dk.telmemex.app.manager")
public class IncognitoTest extends StoreTest
{
    static final String INCOGNITO = "dk.telmemex.app.iap.incognito";

    @Test
    public void unpaidShowsThePurchaseErrorAndStartsNothing() throws Exception
    {
        app.launchSignedIn(server, me);
        Activity profile = Store.openProfile(app, server, me, other);
        profile.findViewById(R.id.browser_profile_activity_bottom_sheet_layout_buy_incognito_button).performClick();
        // With nothing bought, confirming the dialog ends in the cancelled-by-user error, and no
        // session starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send_button).performClick();
        profile = app.run(1000);
        assertTrue(Store.shows(profile, profile.getString(R.string.IAP_ERROR_PURCHASE_CANCELLED_BY_USER)));
        assertFalse(App.getSession().getManager().getIncognitoManager().isActive());
    }

    @Test
    public void boughtSessionHidesVisitsAndEndsAfterFifteenMinutes() throws Exception
    {
        // With the purchase bought first, the button starts a session straight away and consumes
        // what was owned.
        Store.buy(INCOGNITO, me);
        app.launchSignedIn(server, me);
        Activity profile = Store.openProfile(app, server, me, other);
        profile.findViewById(R.id.browser_profile_activity_bottom_sheet_layout_buy_incognito_button).performClick();
        profile = app.run(500);
        IncognitoManager incognito = App.getSession().getManager().getIncognitoManager();
        assertTrue(incognito.isActive());
        assertFalse(BillingServiceStandIn.owns(INCOGNITO));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.browser_profile_activity_incognito_indicator_view).getVisibility());

        profile.onBackPressed();
        Activity main = app.run(500);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_incognito_indicator_view).getVisibility());
        // The other user's visit list stays empty while the session runs.
        assertEquals("[]", Store.call(server, other, "GET", "/api/v2/UserVisits", null));

        // 820 s is 80 s short of fifteen minutes (900 s). The ending warning must show within 40
        // more ticks, by 860 s, and the ended message within 70 after that, by 930 s at the
        // latest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(820));
        assertTrue(tickUntilShown(main, main.getString(R.string.INCOGNITO_SESSION_ENDING), 40));
        assertTrue(tickUntilShown(main, main.getString(R.string.INCOGNITO_SESSION_ENDED), 70));
        assertFalse(incognito.isActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second lets the indicator's hide finish at scaleX 0.
        assertEquals(0f, main.findViewById(R.id.main_activity_incognito_indicator_view).getScaleX(), 0f);
    }

    @Test
    public void runningSessionIsResumedAfterRestart() throws Exception
    {
        // The end time the app stored when a session started before it was closed
        App.getPreferences().setIncognitoSessionEndTime(ShadowSystem.currentTimeMillis() + 10 * 60 * 1000);
        // Only a refresh token is stored, so the app signs itself in on launch.
        App.getPreferences().setRefreshToken(server.issueTokens(me.get("id").getAsString()).get("refresh_token").getAsString());
        app.launch();
        Activity main = null;
        // Polls up to 30 runs of 100 ms (3 s) for the resumed message; main is null until the
        // first run returns an activity.
        for (int i = 0; i < 30 && (main == null || !Store.shows(main, main.getString(R.string.INCOGNITO_SESSION_RESUMED))); i++) main = app.run(100);
        assertTrue(Store.shows(main, main.getString(R.string.INCOGNITO_SESSION_RESUMED)));
        assertTrue(App.getSession().getManager().getIncognitoManager().isActive());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_incognito_indicator_view).getVisibility());
    }

    /** Lets the clock run a second at a time, as the session's timer ticks, until the screen shows the text. */
    static boolean tickUntilShown(Activity activity, String text, int seconds)
    {
        for (int i = 0; i < seconds; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Looper looper : ShadowLooper.getAllLoopers())
            {
                // Only a live thread with the timer's name is idled, and timer threads that have
                // ended are skipped.
                if ("IncognitoTimerThread".equals(looper.getThread().getName()) && looper.getThread().isAlive()) shadowOf(looper).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (Store.shows(activity, text)) return true;
        }
        // The text did not appear within the given number of one-second ticks.
        return false;
    }
}
