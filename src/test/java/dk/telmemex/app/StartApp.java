/*
 * Launches with no stored token, runs the looper for the startMillis system property, or 5000 ms
 * when it is unset, then reports the front activity and its screenshot. NATIVE graphics mode lets
 * the decor view draw real pixels into the PNG.
 */
package dk.telmemex.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dk.telmemex.server.ReplacementServer;

/**
 * The start: runs the replacement server and opens the app as a user would, lets the clock run, prints the
 * activity it reached and saves a PNG of its window under target/screens/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        ReplacementServer server = new ReplacementServer().start(ReplacementServer.PORT);
        try
        {
            AppRunner app = new AppRunner();
            app.launch();
            Activity reached = app.run(Long.getLong("startMillis", 5000));
            System.out.println("Reached: " + reached.getClass().getName() + ", screen: " + app.screenshot(reached.getClass().getSimpleName()));
        }
        finally
        {
            // Runs even when launch or the screenshot throws, so the fixed port is freed.
            server.stop();
        }
    }
}
