// Stand-in for Twilio Video's remote participant (not served): the tracks another member of the
// room publishes, reported through its listener.
package com.twilio.video;

import java.util.List;

public class Participant {

    public interface Listener {
        void onAudioTrackAdded(Participant participant, AudioTrack audioTrack);

        void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack);

        void onVideoTrackAdded(Participant participant, VideoTrack videoTrack);

        void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack);

        void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack);

        void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack);

        void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack);

        void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack);
    }

    private final List<LocalAudioTrack> audioTracks;
    private final List<LocalVideoTrack> videoTracks;
    private Listener listener;

    /**
     * The tracks reported are the other side's own local track objects, so a remote view reads
     * their enabled flag and frames directly; the real SDK hands out separate remote track
     * objects.
     */
    Participant(List<LocalAudioTrack> audioTracks, List<LocalVideoTrack> videoTracks) {
        this.audioTracks = audioTracks;
        this.videoTracks = videoTracks;
        for (LocalAudioTrack track : audioTracks) {
            track.publisher = this;
        }
        for (LocalVideoTrack track : videoTracks) {
            track.publisher = this;
        }
    }

    /**
     * The tracks already published are reported to the new listener at once, on the main looper.
     */
    public void setListener(final Listener listener) {
        this.listener = listener;
        Video.post(new Runnable() {
            @Override
            public void run() {
                if (Participant.this.listener != listener) {
                    return;
                }
                for (AudioTrack track : audioTracks) {
                    listener.onAudioTrackAdded(Participant.this, track);
                }
                for (VideoTrack track : videoTracks) {
                    listener.onVideoTrackAdded(Participant.this, track);
                }
            }
        });
    }

    void notifyAudioTrackEnabled(final AudioTrack track, final boolean enabled) {
        final Listener current = listener;
        if (current != null) {
            Video.post(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        current.onAudioTrackEnabled(Participant.this, track);
                    } else {
                        current.onAudioTrackDisabled(Participant.this, track);
                    }
                }
            });
        }
    }

    void notifyVideoTrackEnabled(final VideoTrack track, final boolean enabled) {
        final Listener current = listener;
        if (current != null) {
            Video.post(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        current.onVideoTrackEnabled(Participant.this, track);
                    } else {
                        current.onVideoTrackDisabled(Participant.this, track);
                    }
                }
            });
        }
    }

    /**
     * Leaving the room takes the tracks off every view of the other side.
     */
    void unpublish() {
        Listener current = listener;
        listener = null;
        if (current != null) {
            for (AudioTrack track : audioTracks) {
                current.onAudioTrackRemoved(this, track);
            }
            for (VideoTrack track : videoTracks) {
                current.onVideoTrackRemoved(this, track);
            }
        }
    }
}
