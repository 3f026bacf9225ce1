/*
 * Hang-up and decline handler: with a live room it only disconnects, and the room listener's
 * onDisconnected then finishes the activity; with no room yet it finishes the activity directly
 * through endCall.
 */
package dk.telmemex.app.ui.voip;

import android.view.View;

final class DisconnectClickListener implements View.OnClickListener {

    private final VoIPConversationActivity activity;

    private DisconnectClickListener(VoIPConversationActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(VoIPConversationActivity activity) {
        return new DisconnectClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        if (activity.room != null) {
            activity.room.disconnect();
        } else {
            activity.endCall();
        }
    }
}
