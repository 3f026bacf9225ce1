// Stand-in for Twilio Video's camera capturer (not served): remembers which camera feeds the
// local video track and switches between front and back.
package com.twilio.video;

import android.content.Context;

public class CameraCapturer {

    public enum CameraSource {
        FRONT_CAMERA,
        BACK_CAMERA
    }

    private CameraSource cameraSource;
    LocalVideoTrack track;

    /**
     * Context is ignored and no camera is opened, unlike the real capturer.
     */
    public CameraCapturer(Context context, CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }

    public CameraSource getCameraSource() {
        return cameraSource;
    }

    public void switchCamera() {
        cameraSource = cameraSource == CameraSource.FRONT_CAMERA ? CameraSource.BACK_CAMERA : CameraSource.FRONT_CAMERA;
        if (track != null) {
            track.invalidateRenderers();
        }
    }
}
