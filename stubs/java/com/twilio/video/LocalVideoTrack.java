// Stand-in for Twilio Video's local camera track (not served): a video track fed by a
// CameraCapturer whose frames name the camera in use.
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;

public class LocalVideoTrack extends VideoTrack {

    private final CameraCapturer capturer;

    private LocalVideoTrack(boolean enabled, CameraCapturer capturer) {
        super(enabled);
        this.capturer = capturer;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, CameraCapturer capturer) {
        LocalVideoTrack track = new LocalVideoTrack(enabled, capturer);
        capturer.track = track;
        return track;
    }

    public void enable(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            invalidateRenderers();
            if (publisher != null) {
                publisher.notifyVideoTrackEnabled(this, enable);
            }
        }
    }

    /**
     * Stops the capture and takes the track off every view showing it.
     */
    public void release() {
        for (VideoView renderer : new ArrayList<>(renderers)) {
            removeRenderer(renderer);
        }
        capturer.track = null;
        enabled = false;
        publisher = null;
    }

    /**
     * Frames carry no camera picture, only this label, unlike the real track, which streams camera
     * images.
     */
    @Override
    String describeFrame() {
        return capturer.getCameraSource() == CameraCapturer.CameraSource.FRONT_CAMERA ? "Front camera" : "Back camera";
    }
}
