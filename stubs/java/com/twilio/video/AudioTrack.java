// Stand-in for Twilio Video's audio track (not served): an audio track and whether it is enabled.
package com.twilio.video;

public class AudioTrack {

    boolean enabled;
    Participant publisher;

    /**
     * No sound is carried, only the flag.
     */
    AudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
