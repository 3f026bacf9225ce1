/*
 * Drives the chat screen end to end against the test server. It covers opening from the
 * conversation list or a profile, paging older messages, sending text and images, marking failed
 * sends, and the account-level rule for text. Helpers find the message list, type and send text,
 * and read the last text stored in a server room. Each test can then compare what the screen shows
 * with what the server stored.
 */
package dk.telmemex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.telmemex.app.R;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.main.chat.ChatActivity;
import dk.telmemex.app.util.GsonFactory;
import dk.telmemex.server.ChatRoutes;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTest
{
    JsonObject anna;
    JsonObject bob;

    @Before
    public void startServer() throws Exception
    {
        anna = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        // Plus lets the user send text. textNeedsPlusButImageDoesNot lowers this to Basis.
        anna.addProperty("accountLevel", "Plus");
        bob = server.addUser("45", "22222222", "Bob", "Male", "1988-01-01T00:00:00.000+0000");
    }

    RecyclerView messages(Activity chat)
    {
        return chat.findViewById(R.id.chat_activity_recyclerview);
    }

    void type(Activity chat, String text) throws InterruptedException
    {
        ((EditText) chat.findViewById(R.id.chatTextInput_editText)).setText(text);
        // Half a second passes between entering the text and tapping send, so any reaction to the
        // text change has run first.
        app.run(500);
        chat.findViewById(R.id.chatTextInput_sendEnabled).performClick();
    }

    static String lastText(ChatRoutes.Room room)
    {
        // Reads the newest message. An empty room gives index -1 and throws.
        return room.messages.get(room.messages.size() - 1).get("text").getAsString();
    }

    @Test
    public void openFromConversationPageBackAndSendText() throws Exception
    {
        // 25 incoming messages are more than the first page of 20 the screen shows, so scrolling
        // up must fetch the remaining 5.
        for (int i = 1; i <= 25; i++) server.chat.sendText(id(bob), id(anna), "Message " + i);
        MainActivity main = (MainActivity) app.launchSignedIn(server, anna);
        RecyclerView newTab = new ConversationsTest.Tabs(app).page(main, 1).findViewById(R.id.conversations_list);
        newTab.getChildAt(0).performClick();
        Activity chat = app.run(1500);
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals(20, messages(chat).getAdapter().getItemCount());

        // A very large upward scroll reaches the top and triggers loading of the older messages.
        messages(chat).scrollBy(0, -100000);
        app.run(1000);
        assertEquals(25, messages(chat).getAdapter().getItemCount());

        type(chat, "Hello Bob");
        // Shown at once, before the server has it.
        assertEquals(26, messages(chat).getAdapter().getItemCount());
        app.run(1000);
        ChatRoutes.Room room = server.chat.roomBetween(id(anna), id(bob));
        assertEquals("Hello Bob", lastText(room));
        // Index 25 is the 26th message, the 25 seeded plus this one, sent by the signed-in user.
        assertEquals(id(anna), room.messages.get(25).get("senderId").getAsString());

        chat.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        assertEquals(id(bob), shadowOf(chat).getResultIntent().getStringExtra(ChatActivity.RESULT_OTHER_USER_ID));
        // The default of true makes a missing extra fail, so this proves the flag was sent as
        // false.
        assertFalse(shadowOf(chat).getResultIntent().getBooleanExtra(ChatActivity.RESULT_USER_TRASHED_OR_BLOCKED, true));
    }

    @Test
    public void openFromProfileCreatesRoomAndSendsImage() throws Exception
    {
        app.launchSignedIn(server, anna);
        // The profile is built straight from the server's user JSON, with no chat id.
        RecommendedProfile profile = GsonFactory.createDefaultGson().fromJson(bob, RecommendedProfile.class);
        Activity chat = app.open(ChatActivity.createIntent(RuntimeEnvironment.getApplication(), null, profile, true));
        app.run(1500);
        // Opening from a profile with no chat id leaves the server with a room between the two
        // users.
        ChatRoutes.Room room = server.chat.roomBetween(id(anna), id(bob));
        assertNotNull(room);

        File picture = File.createTempFile("picture", ".png");
        // Writes a small 40 by 30 PNG to a temp file for the picker result below.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        ((ViewGroup) chat.findViewById(R.id.chatTextInput_actionsContainer)).getChildAt(0).performClick();
        // The first action button starts a GET_CONTENT picker for a result, which is answered with
        // the file's URI.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The image is listed at once. Three seconds then let the upload reach the server, which
        // stores it with type Image and a positive size.
        assertEquals(1, messages(chat).getAdapter().getItemCount());
        app.run(3000);

        assertEquals(1, room.messages.size());
        assertEquals("Image", room.messages.get(0).get("type").getAsString());
        assertTrue(room.messages.get(0).get("size").getAsInt() > 0);
    }

    @Test
    public void failedSendMarksTheMessage() throws Exception
    {
        server.chat.sendText(id(bob), id(anna), "Hi");
        app.launchSignedIn(server, anna);
        RecommendedProfile profile = GsonFactory.createDefaultGson().fromJson(bob, RecommendedProfile.class);
        Activity chat = app.open(ChatActivity.createIntent(RuntimeEnvironment.getApplication(), null,
                profile.toBuilder().setChatId(server.chat.roomBetween(id(anna), id(bob)).chatId).build()));
        app.run(1500);
        // With the other user gone from the server, the next send fails.
        server.users.remove(id(bob));
        type(chat, "Are you there?");
        app.run(1500);
        // Position 1 is the message just sent, after the one received earlier. It keeps its text
        // and shows the failed mark.
        View sent = messages(chat).getLayoutManager().findViewByPosition(1);
        assertEquals("Are you there?", ((TextView) sent.findViewById(R.id.chat_message_text)).getText().toString());
        assertEquals(View.VISIBLE, sent.findViewById(R.id.chat_message_failed).getVisibility());
    }

    @Test
    public void textNeedsPlusButImageDoesNot() throws Exception
    {
        // At Basis level the text below must be refused while an image still goes through.
        anna.addProperty("accountLevel", "Basis");
        server.chat.sendText(id(bob), id(anna), "Hi");
        app.launchSignedIn(server, anna);
        RecommendedProfile profile = GsonFactory.createDefaultGson().fromJson(bob, RecommendedProfile.class);
        Activity chat = app.open(ChatActivity.createIntent(RuntimeEnvironment.getApplication(), null,
                profile.toBuilder().setChatId(server.chat.roomBetween(id(anna), id(bob)).chatId).build()));
        app.run(1500);
        type(chat, "Free text?");
        app.run(1000);
        // Only the earlier incoming message is listed and stored, so the text was neither shown
        // nor sent.
        assertEquals(1, messages(chat).getAdapter().getItemCount());
        assertEquals(1, server.chat.roomBetween(id(anna), id(bob)).messages.size());

        File picture = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        ((ViewGroup) chat.findViewById(R.id.chatTextInput_actionsContainer)).getChildAt(0).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        app.run(3000);
        // The image arrives, so the room now holds two messages.
        assertEquals(2, server.chat.roomBetween(id(anna), id(bob)).messages.size());
    }
}
