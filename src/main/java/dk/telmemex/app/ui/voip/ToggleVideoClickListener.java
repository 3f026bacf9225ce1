/*
 * Turns the local camera video on or off by flipping the video track's enabled flag and updates
 * the button icon to match. It is attached only for video calls, and it ignores clicks until
 * prepareMedia has created the track.
 */
package dk.telmemex.app.ui.voip;

import android.support.v4.content.ContextCompat;
import android.view.View;

import dk.telmemex.app.R;

final class ToggleVideoClickListener implements View.OnClickListener {

    private final VoIPConversationActivity activity;

    private ToggleVideoClickListener(VoIPConversationActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(VoIPConversationActivity activity) {
        return new ToggleVideoClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        if (activity.localVideoTrack != null) {
            boolean enable = !activity.localVideoTrack.isEnabled();
            activity.localVideoTrack.enable(enable);

            int resourceId = enable ? R.drawable.ic_videocam_green_24px : R.drawable.ic_videocam_off_red_24px;
            activity.localVideoFab.setImageDrawable(ContextCompat.getDrawable(activity, resourceId));

            // Switching cameras has no visible effect while no video is sent, so the switch button
            // hides and reappears together with the track.
            if (enable) {
                activity.switchCameraFab.show();
            } else {
                activity.switchCameraFab.hide();
            }
        }
    }
}
