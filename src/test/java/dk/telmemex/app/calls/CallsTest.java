/*
 * Tests voice and video calls between two test users against the test server, using the video
 * SDK's Room to play the other party's app. Setup seeds both users, a two-way chat that gives them
 * a room, and camera and microphone grants. Each test then drives the call screen through clicks,
 * letting time pass with app.run or looper idling. The heard list collects what the other party's
 * listeners see of the app under test, so assertions compare the exact order of those events with
 * the buttons pressed.
 */
package dk.telmemex.app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.twilio.video.AudioTrack;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Participant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.ui.main.browser.BrowserProfileActivity;
import dk.telmemex.app.ui.voip.VoIPConversationActivity;
import dk.telmemex.server.ChatRoutes;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallsTest extends ServerTest
{
    JsonObject anna;
    JsonObject bo;
    /**
     * The chat room between the two users. Its chatId is also the room name the other side joins
     * with.
     */
    ChatRoutes.Room chat;
    /** What the other side's app hears about this side's tracks and presence. */
    final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        anna = server.addUser("45", "11111111", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        anna.addProperty("accountLevel", "Plus");
        bo = server.addUser("45", "22222222", "Bo", "Male", "1988-02-03T00:00:00.000+0000");
        // Messages in both directions create the chat room that roomBetween then fetches.
        server.chat.sendText(id(anna), id(bo), "Hej Bo");
        server.chat.sendText(id(bo), id(anna), "Hej Anna");
        chat = server.chat.roomBetween(id(anna), id(bo));
        // Camera and microphone are granted up front so the call screen's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Anna opens Bo's profile from her chats and taps the call button. */
    Activity callBoFromProfile() throws Exception
    {
        // The callee's profile comes from the app's own repository after sign-in, so the profile
        // page gets the data the app itself loaded.
        Activity main = app.launchSignedIn(server, anna);
        RecommendedProfile profile = App.getSession().getRepositories().getProfileRepository().getProfile(id(bo));
        app.open(BrowserProfileActivity.newIntent(main, new BrowserProfileActivity.Params(profile)));
        Activity page = app.run(500);
        page.findViewById(R.id.browser_profile_activity_action_call_button).performClick();
        // After the tap, time passes and the returned activity is expected to be the call screen.
        return app.run(1000);
    }

    /** The other side's app joins the chat's room with its token and a microphone (and camera) track. */
    Room joinAsOtherSide(String token)
    {
        // This side sends no video. heard only records the tracks of the app under test, never
        // these.
        List<LocalVideoTrack> videoTracks = Collections.emptyList();
        ConnectOptions options = new ConnectOptions.Builder(token).roomName(chat.chatId)
                .audioTracks(Collections.singletonList(LocalAudioTrack.create(RuntimeEnvironment.getApplication(), true)))
                .videoTracks(videoTracks).build();
        return Video.connect(RuntimeEnvironment.getApplication(), options, new Room.Listener()
        {
            public void onConnected(Room room)
            {
                // If the app under test is already in the room when this side connects, it is the
                // participant listened to at once. Otherwise onParticipantConnected picks it up
                // later.
                if (!room.getParticipants().isEmpty()) listen(room.getParticipants().get(0));
            }

            public void onParticipantConnected(Room room, Participant participant)
            {
                listen(participant);
            }

            public void onParticipantDisconnected(Room room, Participant participant)
            {
                // The app leaving the room is recorded as "left", so a test can see that it hung
                // up.
                heard.add("left");
            }

            // A failed connect also lands in heard, so an assertion on the exact list fails
            // instead of passing on an empty one.
            public void onConnectFailure(Room room, TwilioException e) { heard.add("failed"); }

            public void onDisconnected(Room room, TwilioException e) { }

            public void onRecordingStarted(Room room) { }

            public void onRecordingStopped(Room room) { }
        });
    }

    void listen(Participant participant)
    {
        // "joined" is added before the listener is set, so it always comes before any track event
        // in heard.
        heard.add("joined");
        participant.setListener(new Participant.Listener()
        {
            public void onAudioTrackAdded(Participant p, AudioTrack t) { heard.add("audio"); }

            public void onAudioTrackRemoved(Participant p, AudioTrack t) { }

            public void onVideoTrackAdded(Participant p, VideoTrack t) { heard.add("video"); }

            public void onVideoTrackRemoved(Participant p, VideoTrack t) { }

            public void onAudioTrackEnabled(Participant p, AudioTrack t) { heard.add("unmuted"); }

            public void onAudioTrackDisabled(Participant p, AudioTrack t) { heard.add("muted"); }

            public void onVideoTrackEnabled(Participant p, VideoTrack t) { heard.add("video on"); }

            public void onVideoTrackDisabled(Participant p, VideoTrack t) { heard.add("video off"); }
        });
    }

    /**
     * Reads the call screen's status line, such as "Connected" or "… is calling".
     */
    static String status(Activity call)
    {
        return ((TextView) call.findViewById(R.id.voip_content_view_status_textview)).getText().toString();
    }

    @Test
    public void outgoingCallRingsConnectsMutesAndEndsWhenTheOtherSideLeaves() throws Exception
    {
        Activity call = callBoFromProfile();
        assertEquals(VoIPConversationActivity.class, call.getClass());
        assertEquals("Calling Bo…", status(call));
        // The server's first recorded call is the one just placed. Its token is what the other
        // side joins with below.
        JsonObject placed = server.calls.calls.get(0);
        assertEquals(id(anna), placed.get("callerId").getAsString());
        assertEquals("Audio", placed.get("callType").getAsString());
        // The callee is also told through chat: some event sent to him contains the VoIPCall type.
        assertTrue(server.chat.sentEvents.get(id(bo)).stream().anyMatch(event -> event.contains("\"VoIPCall\"")));

        Room bosRoom = joinAsOtherSide(placed.get("token").getAsString());
        app.run(500);
        assertEquals("Connected", status(call));
        // With one audio track from the caller, heard holds exactly "joined" then "audio".
        assertEquals(List.of("joined", "audio"), heard);

        // Two taps toggle mute on and off, so heard gains "muted" then "unmuted" in that order.
        call.findViewById(R.id.mute_action_fab).performClick();
        call.findViewById(R.id.mute_action_fab).performClick();
        app.run(300);
        assertEquals(List.of("joined", "audio", "muted", "unmuted"), heard);

        bosRoom.disconnect();
        // Once the other side leaves, the call screen is finishing and app.run returns a different
        // activity.
        assertTrue(app.run(500) != call && call.isFinishing());
    }

    @Test
    public void outgoingCallNobodyAnswersEndsAfterThirtySeconds() throws Exception
    {
        Activity call = callBoFromProfile();
        // The 30 seconds run from the server's answer to JoinedRoom, within the first second after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertTrue(!call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(call.isFinishing());
    }

    /** Anna calls Bo, who has the app open: the call screen comes up over his main screen. */
    Activity ringBo(String callType) throws Exception
    {
        app.launchSignedIn(server, bo);
        // Polls at most 20 times at 100 ms each, two seconds in all, until the server sees the
        // callee online, so the ring reaches a connected app.
        for (int i = 0; i < 20 && !server.chat.online(id(bo)); i++) app.run(100);
        // The server rings from the caller's id with the requested call type, as if the caller had
        // placed the call.
        server.calls.ring(chat, id(anna), callType);
        Activity call = app.run(500);
        assertEquals(VoIPConversationActivity.class, call.getClass());
        assertEquals("Anna is calling", status(call));
        assertEquals(View.VISIBLE, call.findViewById(R.id.connect_action_fab_incoming_call).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.disconnect_action_fab_incoming_call).getVisibility());
        return call;
    }

    @Test
    public void incomingVideoCallAnsweredJoinsTheRoomAndHangsUp() throws Exception
    {
        Activity call = ringBo("Video");
        // The other side joins with a fresh token for the caller. Until the callee answers, heard
        // stays empty because the app is not in the room.
        joinAsOtherSide(server.calls.newRoomToken(id(anna)));
        app.run(300);
        assertTrue(heard.isEmpty());

        call.findViewById(R.id.connect_action_fab_incoming_call).performClick();
        app.run(500);
        // Answering a video call joins with both tracks, so heard gains "joined", "audio" and
        // "video" in that order.
        assertEquals(List.of("joined", "audio", "video"), heard);

        call.findViewById(R.id.local_video_action_fab).performClick();
        app.run(300);
        // Turning local video off reaches the other side as "video off" at index 3 and hides the
        // switch-camera button.
        assertEquals("video off", heard.get(3));
        assertEquals(View.GONE, call.findViewById(R.id.switch_camera_action_fab).getVisibility());
        call.findViewById(R.id.local_video_action_fab).performClick();
        // Video is turned back on and the camera switched in the same step. The next entry, at
        // index 4, must still be "video on".
        call.findViewById(R.id.switch_camera_action_fab).performClick();
        app.run(300);
        assertEquals("video on", heard.get(4));

        // Once connected, this button ends the call: the other side hears "left" last and the
        // screen finishes.
        call.findViewById(R.id.connect_action_fab).performClick();
        app.run(500);
        assertEquals("left", heard.get(heard.size() - 1));
        assertTrue(call.isFinishing());
    }

    @Test
    public void incomingCallDeclinedEndsWithoutJoining() throws Exception
    {
        Activity call = ringBo("Audio");
        joinAsOtherSide(server.calls.newRoomToken(id(anna)));
        // Declining from the incoming-call buttons finishes the screen without joining, so heard
        // stays empty.
        call.findViewById(R.id.disconnect_action_fab_incoming_call).performClick();
        app.run(500);
        assertTrue(call.isFinishing());
        assertTrue(heard.isEmpty());
    }
}
