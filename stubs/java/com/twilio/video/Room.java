// Stand-in for Twilio Video's room (not served): rooms of the same name in this process meet each
// other, so each side sees the other as a participant with its published tracks. Every callback
// arrives on the main looper.
package com.twilio.video;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Room {

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException e);

        void onDisconnected(Room room, TwilioException e);

        void onParticipantConnected(Room room, Participant participant);

        void onParticipantDisconnected(Room room, Participant participant);

        /**
         * Nothing in this stub calls the two recording callbacks; the real SDK calls them when the
         * room's recording starts or stops.
         */
        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    // The open rooms by name, touched on the main looper only.
    private static final Map<String, List<Room>> openRooms = new HashMap<>();

    private final String name;
    private final Listener listener;
    private final Participant localParticipant;
    private final List<Participant> participants = new ArrayList<>();
    private boolean connected;

    Room(ConnectOptions options, Listener listener) {
        this.name = options.roomName;
        this.listener = listener;
        this.localParticipant = new Participant(options.audioTracks, options.videoTracks);
    }

    /**
     * The other members of the room, not including this side.
     */
    public List<Participant> getParticipants() {
        return participants;
    }

    void connect(String accessToken) {
        // Only emptiness is checked; the token is never verified, whereas the real service rejects
        // a token it cannot validate.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(name)) {
            listener.onConnectFailure(this, new TwilioException("An access token and a room name are required"));
            return;
        }
        List<Room> members = openRooms.get(name);
        if (members == null) {
            members = new ArrayList<>();
            openRooms.put(name, members);
        }
        for (Room other : members) {
            participants.add(other.localParticipant);
        }
        members.add(this);
        connected = true;
        listener.onConnected(this);
        for (Room other : members) {
            if (other != this) {
                other.participants.add(localParticipant);
                other.listener.onParticipantConnected(other, localParticipant);
            }
        }
    }

    public void disconnect() {
        Video.post(new Runnable() {
            @Override
            public void run() {
                leave();
            }
        });
    }

    private void leave() {
        if (!connected) {
            return;
        }
        connected = false;
        List<Room> members = openRooms.get(name);
        members.remove(this);
        if (members.isEmpty()) {
            openRooms.remove(name);
        }
        participants.clear();
        localParticipant.unpublish();
        for (Room other : members) {
            other.participants.remove(localParticipant);
            other.listener.onParticipantDisconnected(other, localParticipant);
        }
        listener.onDisconnected(this, null);
    }
}
