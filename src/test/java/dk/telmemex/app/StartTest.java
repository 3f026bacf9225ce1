/*
 * Covers the three start-up branches that depend on the stored refresh token: no token ends on
 * landing, an issued token ends on the main screen with an account loaded, and a token the server
 * never issued ends on landing with no account. Each waits 3000 ms of looper time.
 */
package dk.telmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.onboarding.OnboardingLandingActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest
{
    @Test
    public void startWithNobodyLoggedInEndsOnLanding() throws Exception
    {
        app.launch();
        assertEquals(OnboardingLandingActivity.class, app.run(3000).getClass());
    }

    @Test
    public void startWithRefreshTokenOpensMainSignedIn() throws Exception
    {
        assertEquals(MainActivity.class, app.launchSignedIn(server, server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000")).getClass());
        assertTrue(App.getSession().hasAccount());
    }

    @Test
    public void refusedRefreshGoesToLanding() throws Exception
    {
        // The server never issued this token, so refreshing it is refused.
        App.getPreferences().setRefreshToken("not-issued");
        app.launch();
        assertEquals(OnboardingLandingActivity.class, app.run(3000).getClass());
        assertFalse(App.getSession().hasAccount());
    }
}
