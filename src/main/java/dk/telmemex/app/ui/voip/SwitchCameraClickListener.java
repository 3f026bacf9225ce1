/*
 * Swaps between the front and back camera of the local capturer, which only video calls create;
 * before prepareMedia runs, a click does nothing.
 */
package dk.telmemex.app.ui.voip;

import android.view.View;

import com.twilio.video.CameraCapturer;

final class SwitchCameraClickListener implements View.OnClickListener {

    private final VoIPConversationActivity activity;

    private SwitchCameraClickListener(VoIPConversationActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(VoIPConversationActivity activity) {
        return new SwitchCameraClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        if (activity.cameraCapturer != null) {
            activity.cameraCapturer.switchCamera();

            // Mirroring is on only for the front camera; currentVideoView is the primary view
            // before a participant attaches and the thumbnail after.
            activity.currentVideoView.setMirror(activity.cameraCapturer.getCameraSource() == CameraCapturer.CameraSource.FRONT_CAMERA);
        }
    }
}
