/*
 * Receives the result of the join-call request that joinCall sends after an outgoing connect.
 * Success arms the 30-second call timeout, so a call nobody joins ends itself. Failure lifts the
 * connect button 60 dp above the stored connectButtonY and shows an indefinite error snackbar
 * whose action calls retryJoinCall, which slides the button back and sends the request again.
 */
package dk.telmemex.app.ui.voip;

import android.support.design.widget.Snackbar;

import dk.telmemex.app.R;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.DimenUtils;

class JoinCallback extends ServiceCallback<Void> {

    final VoIPConversationActivity activity;

    JoinCallback(VoIPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void response) {
        Logger.debug("VoIPConversationActivity", "performOutgoingCall - onResponse: SUCCESS");

        activity.startCallTimeout();
    }

    @Override
    public void onError(ServiceErrorType errorType, int statusCode, Throwable error) {
        Logger.debug("VoIPConversationActivity", "performOutgoingCall - onResponse: FAILED");

        activity.connectFab.animate().translationY(activity.connectButtonY - DimenUtils.dpToPx(60f, activity));
        activity.showErrorSnackbar(activity.getString(R.string.VOIP_ERROR), activity.getString(R.string.VOIP_TRY_AGAIN), RetryJoinClickListener.create(this), Snackbar.LENGTH_INDEFINITE);
    }
}
