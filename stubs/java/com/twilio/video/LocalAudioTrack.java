// Stand-in for Twilio Video's local microphone track (not served): an audio track that can be
// muted, reporting the change to the room's other side.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack extends AudioTrack {

    private LocalAudioTrack(boolean enabled) {
        super(enabled);
    }

    /**
     * No microphone is opened; unlike the real track, no audio is captured.
     */
    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    public void enable(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (publisher != null) {
                publisher.notifyAudioTrackEnabled(this, enable);
            }
        }
    }

    /**
     * A released track is no longer published or heard.
     */
    public void release() {
        enabled = false;
        publisher = null;
    }
}
