/*
 * Tests that the three tabs of the chat area list the conversations the server holds for the
 * signed-in user. Tabs is shared with the other chat tests. It selects the chat area in the main
 * tab bar, taps the wanted inner tab, waits a second, and returns the view of the chat host's
 * current fragment. Each test then searches that view for its list.
 */
package dk.telmemex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.AppRunner;
import dk.telmemex.app.R;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.main.chat.ChatHostFragment;
import dk.telmemex.app.ui.widget.BrowserTabBar;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest extends ServerTest
{
    JsonObject anna;

    @Before
    public void startServer() throws Exception
    {
        anna = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
    }

    Tabs tabs = new Tabs(app);

    /** Opens the chat area of the main screen on one of its tabs, as a user taps them. */
    static class Tabs
    {
        final AppRunner app;

        Tabs(AppRunner app)
        {
            this.app = app;
        }

        View page(MainActivity main, int tab) throws InterruptedException
        {
            ((TabLayout) main.findViewById(R.id.main_activity_tablayout)).getTabAt(1).select();
            ((BrowserTabBar) main.findViewById(R.id.chat_host_fragment_tabbar)).getTab(tab).performClick();
            app.run(1000);
            // The host fragment is found by type among the main screen's fragments. If there is
            // none, the call fails with an AssertionError.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            {
                if (fragment instanceof ChatHostFragment) return ((ChatHostFragment) fragment).currentFragment().getView();
            }
            throw new AssertionError("no chat host");
        }
    }

    @Test
    public void tabsListChatsFromTheServer() throws Exception
    {
        JsonObject bob = server.addUser("45", "22222222", "Bob", "Male", "1988-01-01T00:00:00.000+0000");
        JsonObject carl = server.addUser("45", "33333333", "Carl", "Male", "1985-01-01T00:00:00.000+0000");
        JsonObject dan = server.addUser("45", "44444444", "Dan", "Male", "1985-01-01T00:00:00.000+0000");
        // A one-way message, a charm and a two-way exchange put exactly one conversation into each
        // tab.
        server.chat.sendText(id(bob), id(anna), "Hi Anna");
        server.chat.charm(id(carl), id(anna), "You look nice");
        server.chat.sendText(id(anna), id(dan), "Hello Dan");
        server.chat.sendText(id(dan), id(anna), "Hey");

        MainActivity main = (MainActivity) app.launchSignedIn(server, anna);
        View active = tabs.page(main, 0);
        RecyclerView list = active.findViewById(R.id.conversations_list);
        // Only the two-way conversation is active. Its row shows the last reply and an unread
        // mark.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Dan", ((TextView) row.findViewById(R.id.conversation_name)).getText().toString());
        assertEquals("Hey", ((TextView) row.findViewById(R.id.conversation_last_message)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.conversation_unread_indicator_view).getVisibility());

        View fresh = tabs.page(main, 1);
        RecyclerView newList = fresh.findViewById(R.id.conversations_list);
        assertEquals(1, newList.getAdapter().getItemCount());
        assertEquals("Bob", ((TextView) newList.getChildAt(0).findViewById(R.id.conversation_name)).getText().toString());

        View charm = tabs.page(main, 2);
        RecyclerView charmList = charm.findViewById(R.id.conversations_list);
        assertEquals(1, charmList.getAdapter().getItemCount());
        // The charm row shows the charm's own text as its last message.
        assertEquals("You look nice", ((TextView) charmList.getChildAt(0).findViewById(R.id.conversation_last_message)).getText().toString());
    }
}
