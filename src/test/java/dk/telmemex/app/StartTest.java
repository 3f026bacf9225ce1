package dk.telmemex.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.ui.onboarding.OnboardingLandingActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void startWithNobodyLoggedInEndsOnLanding() throws Exception
    {
        AppRunner app = new AppRunner();
        app.launch();
        assertEquals(OnboardingLandingActivity.class, app.run(3000).getClass());
    }
}
