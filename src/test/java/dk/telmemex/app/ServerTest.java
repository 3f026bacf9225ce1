/*
 * Gives each server-backed test a fresh replacement server on the fixed port, started before the
 * test and stopped after it, plus a new AppRunner per test instance. The static helpers read user
 * ids and view state for assertions.
 */
package dk.telmemex.app;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;

import dk.telmemex.server.ReplacementServer;

/** A test against the replacement server on this machine, with the app driven as a user drives it. */
public abstract class ServerTest
{
    protected ReplacementServer server;
    protected AppRunner app = new AppRunner();

    @Before
    public void startReplacementServer() throws Exception
    {
        server = new ReplacementServer().start(ReplacementServer.PORT);
    }

    @After
    public void stopReplacementServer() throws Exception
    {
        server.stop();
    }

    protected static String id(JsonObject user)
    {
        return user.get("id").getAsString();
    }

    /** Whether the view shows: visible and not faded out. */
    protected static boolean shown(View view)
    {
        // The alpha test also treats as hidden a view that an animation faded out but left
        // VISIBLE.
        return view.getVisibility() == View.VISIBLE && view.getAlpha() > 0;
    }

    /** Whether the dot of the main screen's tab shows. */
    protected static boolean tabDot(Activity main, int tab)
    {
        // Reads the indicator inside the tab's custom view, so a tab without a custom view cannot
        // be checked this way.
        return shown(((TabLayout) main.findViewById(R.id.main_activity_tablayout)).getTabAt(tab).getCustomView()
                .findViewById(R.id.main_tab_view_indicator_view));
    }
}
