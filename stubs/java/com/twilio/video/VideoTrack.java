// Stand-in for Twilio Video's video track (not served): a video track drawn into the VideoViews
// added as its renderers.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoTrack {

    boolean enabled;
    Participant publisher;
    final List<VideoView> renderers = new ArrayList<>();

    VideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addRenderer(VideoView videoView) {
        if (!renderers.contains(videoView)) {
            renderers.add(videoView);
            videoView.attach(this);
        }
    }

    public void removeRenderer(VideoView videoView) {
        if (renderers.remove(videoView)) {
            videoView.detach(this);
        }
    }

    /**
     * What the current frame shows, written on the frame by VideoView.
     */
    abstract String describeFrame();

    void invalidateRenderers() {
        for (VideoView renderer : renderers) {
            renderer.invalidate();
        }
    }
}
