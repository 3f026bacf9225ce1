/*
 * Mutes or unmutes the local microphone by flipping the audio track's enabled flag, then swaps the
 * mute button icon to match: the green mic while sending, the red crossed mic while muted. Before
 * prepareMedia creates the track, a click does nothing, and the icon stays as it is.
 */
package dk.telmemex.app.ui.voip;

import android.support.v4.content.ContextCompat;
import android.view.View;

import dk.telmemex.app.R;

final class ToggleMicClickListener implements View.OnClickListener {

    private final VoIPConversationActivity activity;

    private ToggleMicClickListener(VoIPConversationActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(VoIPConversationActivity activity) {
        return new ToggleMicClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        if (activity.localAudioTrack != null) {
            boolean enable = !activity.localAudioTrack.isEnabled();
            activity.localAudioTrack.enable(enable);

            int resourceId = enable ? R.drawable.ic_mic_green_24px : R.drawable.ic_mic_off_red_24px;
            activity.muteFab.setImageDrawable(ContextCompat.getDrawable(activity, resourceId));
        }
    }
}
