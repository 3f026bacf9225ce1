/*
 * Tests how the conversations manager sorts, marks and refreshes chats against the test server.
 * Live messages must land in the charm, new or active list with the server's timestamps. Opening a
 * chat must clear unread state both locally and on the server. A refresh after a load-more at the
 * end of every list must still query each list. conversations() reads the manager from the current
 * session, so it is only usable after sign-in.
 */
package dk.telmemex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.conversation.Conversation;
import dk.telmemex.app.conversation.ConversationsManager;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.util.Callback;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ServerTest
{
    JsonObject anna;
    JsonObject bob;

    @Before
    public void startServer() throws Exception
    {
        anna = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        bob = server.addUser("45", "22222222", "Bob", "Male", "1988-01-01T00:00:00.000+0000");
    }

    ConversationsManager conversations()
    {
        return App.getSession().getManager().getConversations();
    }

    @Test
    public void liveMessagesFallInTheirTabWithTheServersTime() throws Exception
    {
        JsonObject carl = server.addUser("45", "33333333", "Carl", "Male", "1985-01-01T00:00:00.000+0000");
        JsonObject dan = server.addUser("45", "44444444", "Dan", "Male", "1985-01-01T00:00:00.000+0000");
        // The signed-in user writes first to the last user, so that user's later answer makes an
        // active conversation. The one-way message and the charm go to the new and charm lists.
        server.chat.sendText(id(anna), id(dan), "Hi Dan");
        app.launchSignedIn(server, anna);

        JsonObject charm = server.chat.charm(id(carl), id(anna), "A charm");
        server.chat.sendText(id(bob), id(anna), "A first message");
        JsonObject answer = server.chat.sendText(id(dan), id(anna), "An answer");
        // One second lets the live events arrive before the lists are read.
        app.run(1000);

        assertEquals("Carl", conversations().getCharmConversations().get(0).participant.getName());
        assertEquals("Bob", conversations().getNewConversations().get(0).participant.getName());
        assertEquals("Dan", conversations().getActiveConversations().get(0).participant.getName());
        // Timestamps must equal the "time" the server stamped on each message, not the device
        // clock.
        assertEquals(charm.get("time").getAsLong(), conversations().getCharmConversations().get(0).lastMessage.getTimestamp());
        assertEquals(answer.get("time").getAsLong(), conversations().getActiveConversations().get(0).lastMessage.getTimestamp());
    }

    @Test
    public void openingAChatClearsItsUnreadMarkHereAndOnTheServer() throws Exception
    {
        server.chat.sendText(id(bob), id(anna), "Unread");
        MainActivity main = (MainActivity) app.launchSignedIn(server, anna);
        // Tab 1 of the chat area holds new conversations, where the unread message sits.
        RecyclerView list = new ConversationsTest.Tabs(app).page(main, 1).findViewById(R.id.conversations_list);
        assertTrue(conversations().hasUnread());

        // Clicking the first row opens that chat, and 1.5 seconds let it load and report the read
        // state.
        list.getChildAt(0).performClick();
        app.run(1500);
        assertFalse(conversations().hasUnread());
        assertFalse(server.chat.roomBetween(id(anna), id(bob)) == null);
        // The room's first message is still the incoming one, from the other user.
        JsonObject fromAnnasSide = server.chat.roomBetween(id(anna), id(bob)).messages.get(0);
        assertEquals(id(bob), fromAnnasSide.get("senderId").getAsString());
        // The server counts it seen now: a new list says so.
        Conversation[] reloaded = new Conversation[1];
        conversations().refreshNew(new Callback<Void, Throwable>()
        {
            @Override
            public void onSuccess(Void nothing)
            {
                reloaded[0] = conversations().getNewConversations().get(0);
            }

            @Override
            public void onError(Throwable error)
            {
            }
        });
        app.run(1000);
        assertFalse(reloaded[0].isUnread);
    }

    @Test
    public void aFinishedListLetsTheNextRefreshThrough() throws Exception
    {
        app.launchSignedIn(server, anna);
        AtomicInteger answers = new AtomicInteger();
        Callback<Void, Throwable> counter = new Callback<Void, Throwable>()
        {
            @Override
            public void onSuccess(Void nothing)
            {
                answers.incrementAndGet();
            }

            @Override
            public void onError(Throwable error)
            {
            }
        };
        // Every list is at its end: loading more returns early, and a refresh right after asks for each list again.
        conversations().loadMore(null);
        // Requests are counted after loadMore, so only the refresh's own requests are measured.
        int requests = server.requestCount();
        conversations().refresh(counter);
        app.run(1000);
        // Three more requests, one for each list, and a single callback answer for the whole
        // refresh.
        assertEquals(requests + 3, server.requestCount());
        assertEquals(1, answers.get());
    }
}
