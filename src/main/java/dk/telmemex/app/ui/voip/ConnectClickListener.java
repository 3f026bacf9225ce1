/*
 * Click handler that starts the call by asking the shared activity to join the room named by its
 * chat id; connectToRoom itself prepares media first if needed and returns without connecting
 * while no token exists yet.
 */
package dk.telmemex.app.ui.voip;

import android.view.View;

final class ConnectClickListener implements View.OnClickListener {

    private final VoIPConversationActivity activity;

    private ConnectClickListener(VoIPConversationActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(VoIPConversationActivity activity) {
        return new ConnectClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        /*
         * Connect to room
         */
        activity.connectToRoom(activity.chatId);
    }
}
