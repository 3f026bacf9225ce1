/*
 * Drives live chat events end to end between two server users. The app signs in as the first user,
 * and post sends requests as any other user over plain HTTP with that user's own bearer token, so
 * the server pushes events to the app's socket. Each step is followed by app.run, so pushes arrive
 * before the test asserts on the conversations manager, the screens, and the server's record of
 * who is online or viewing which chat. The last two tests start from closedSocket, a signed-in app
 * whose socket is shut, to check the order of connect and disconnect calls.
 */
package dk.telmemex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import dk.telmemex.app.network.websocket.WebSocketService;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.main.chat.ChatActivity;
import dk.telmemex.app.ui.widget.dialog.DialogHelper;
import dk.telmemex.server.ReplacementServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Two users talking through the server: one runs the app, the other sends requests of their own. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest extends ServerTest
{
    JsonObject anna;
    JsonObject bob;

    @Before
    public void startServer() throws Exception
    {
        anna = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        // Set on the returned user object before any test signs in with it.
        anna.addProperty("accountLevel", "Plus");
        bob = server.addUser("45", "22222222", "Bob", "Male", "1988-01-01T00:00:00.000+0000");
    }

    /** A request of a user other than the app's, with their own bearer token. */
    JsonObject post(JsonObject user, String path, JsonObject body) throws Exception
    {
        // A fresh token is issued for that user's id on every call, so these requests never use
        // the app's own session.
        String token = server.issueTokens(id(user)).get("access_token").getAsString();
        Request request = new Request.Builder().url("http://localhost:" + ReplacementServer.PORT + path)
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // Try-with-resources closes the response after its body is read; any answer other than 200
        // fails the test before parsing.
        try (Response response = new OkHttpClient().newCall(request).execute())
        {
            assertEquals(200, response.code());
            return new com.google.gson.Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    JsonObject text(JsonObject from, String chatId, String text) throws Exception
    {
        JsonObject body = new JsonObject();
        // A random messageId per call, so texts repeated in one test never share an id.
        body.addProperty("messageId", java.util.UUID.randomUUID().toString());
        body.addProperty("text", text);
        return post(from, "/api/v2/Chats/" + chatId + "/Text", body);
    }

    @Test
    public void messagesGoToTheOpenChatOrTheList() throws Exception
    {
        JsonObject carl = server.addUser("45", "33333333", "Carl", "Male", "1985-01-01T00:00:00.000+0000");
        JsonObject room = new JsonObject();
        room.addProperty("userId", id(anna));
        // Both other users post the same body, naming the app user's id, so each opens a chat with
        // her; each response's chatId names that room.
        String bobChat = post(bob, "/api/v2/Chats", room).get("chatId").getAsString();
        String carlChat = post(carl, "/api/v2/Chats", room).get("chatId").getAsString();

        MainActivity main = (MainActivity) app.launchSignedIn(server, anna);
        // Tab page 1 is the view that holds the conversations list clicked below.
        new ConversationsTest.Tabs(app).page(main, 1);
        // Checked before any text is sent, so the later assertions rest on a socket that is
        // already open.
        assertTrue(server.chat.online(id(anna)));

        // On the main screen: into the New list, unread.
        text(bob, bobChat, "Hi Anna");
        // 1500 ms lets the push reach the manager, which files the chat as new and unread.
        app.run(1500);
        ConversationsManager conversations = App.getSession().getManager().getConversations();
        Conversation fromBob = conversations.findConversation(bobChat);
        assertTrue(conversations.getNewConversations().contains(fromBob));
        assertTrue(fromBob.isUnread);
        assertTrue(conversations.hasUnread());

        // Opened: the server is told, and Bob's next message shows in it.
        ((RecyclerView) new ConversationsTest.Tabs(app).page(main, 1).findViewById(R.id.conversations_list)).getChildAt(0).performClick();
        Activity chat = app.run(1500);
        assertEquals(ChatActivity.class, chat.getClass());
        // viewedChats maps a user id to the chat that user has open, and it is set once the chat
        // screen opens.
        assertEquals(bobChat, server.chat.viewedChats.get(id(anna)));
        RecyclerView messages = chat.findViewById(R.id.chat_activity_recyclerview);
        // One item, the message sent before the chat was opened.
        assertEquals(1, messages.getAdapter().getItemCount());
        text(bob, bobChat, "How are you?");
        app.run(1000);
        assertEquals(2, messages.getAdapter().getItemCount());

        // Another chat's message stays out of the open one and goes to the list.
        text(carl, carlChat, "Hello from Carl");
        app.run(1000);
        // Still two, because the third user's text belongs to another room and only marks that
        // conversation unread in the list.
        assertEquals(2, messages.getAdapter().getItemCount());
        assertTrue(conversations.findConversation(carlChat).isUnread);

        chat.onBackPressed();
        app.run(1000);
        // Leaving the chat removes the viewed entry on the server.
        assertNull(server.chat.viewedChats.get(id(anna)));

        // With every chat read the chat tab's dot goes, and the next message brings it back.
        assertTrue(tabDot(main, 1));
        ((RecyclerView) new ConversationsTest.Tabs(app).page(main, 1).findViewById(R.id.conversations_list)).getChildAt(0).performClick();
        // Opening the first row and leaving at once reads the last unread chat, so the dot must be
        // gone afterwards.
        app.run(1500).onBackPressed();
        app.run(1000);
        assertFalse(tabDot(main, 1));
        text(bob, bobChat, "Still there?");
        app.run(1500);
        // One new unread message is enough to bring the dot back.
        assertTrue(tabDot(main, 1));
    }

    @Test
    public void matchShowsDialogAndLogoutDisconnects() throws Exception
    {
        FragmentActivity main = (FragmentActivity) app.launchSignedIn(server, anna);
        assertTrue(server.chat.online(id(anna)));

        // Bob's like made a match: the relations area pushes Bob's profile as Anna now sees it.
        JsonObject profile = bob.deepCopy();
        profile.addProperty("status", "Match");
        // deepCopy leaves the server's stored user untouched while this copy carries status Match
        // in a UserRelation push to the app user.
        server.chat.push(id(anna), "UserRelation", profile);
        app.run(1000);
        boolean shown = false;
        // The match dialog is looked for among the activity's fragments; |= keeps the result true
        // once any one matches.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
        {
            shown |= fragment instanceof DialogHelper.MatchDialogFragment;
        }
        assertTrue(shown);

        // A logout reset must close the socket, which the server sees as the user going offline.
        App.getInstance().reset(App.ResetScope.Logout);
        app.run(1000);
        assertFalse(server.chat.online(id(anna)));
    }

    /** The app's socket closed, as before screens that open it one after another. */
    WebSocketService closedSocket() throws Exception
    {
        app.launchSignedIn(server, anna);
        WebSocketService socket = App.getApi();
        // The 500 ms run lets the closure reach the server, so each caller starts from an offline
        // user.
        socket.disconnect();
        app.run(500);
        assertFalse(server.chat.online(id(anna)));
        return socket;
    }

    @Test
    public void aSecondConnectWhileOpeningKeepsTheSocket() throws Exception
    {
        WebSocketService socket = closedSocket();
        // The second connect arrives while the first is still opening, and the socket must still
        // end up online.
        socket.connect();
        socket.connect();
        app.run(1000);
        assertTrue(server.chat.online(id(anna)));
    }

    @Test
    public void disconnectWhileOpeningLeavesTheSocketClosed() throws Exception
    {
        WebSocketService socket = closedSocket();
        socket.connect();
        // A disconnect before the open completes must leave the user offline after the run.
        socket.disconnect();
        app.run(1000);
        assertFalse(server.chat.online(id(anna)));
    }
}
