/*
 * Receives the server's answer to the access-token request made by requestTwilioToken. On success
 * it stores the token on the activity and calls connectToRoom, which will not connect while the
 * token is blank. On failure it raises the connect button 60 dp from connectButtonY and shows an
 * indefinite snackbar whose action calls retryTokenRequest.
 */
package dk.telmemex.app.ui.voip;

import android.support.design.widget.Snackbar;

import dk.telmemex.app.R;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.network.rest.VoIPService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.DimenUtils;

class TokenCallback extends ServiceCallback<VoIPService.VoIPToken> {

    final VoIPConversationActivity activity;

    TokenCallback(VoIPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(VoIPService.VoIPToken response) {
        Logger.debug("VoIPConversationActivity", "fetchTwilioToken - onResponse: SUCCESS");

        activity.roomToken = response.token;
        activity.connectToRoom(activity.chatId);
    }

    @Override
    public void onError(ServiceErrorType errorType, int statusCode, Throwable error) {
        Logger.debug("VoIPConversationActivity", "fetchTwilioToken - onResponse: FAILED");

        activity.connectFab.animate().translationY(activity.connectButtonY - DimenUtils.dpToPx(60f, activity));
        activity.showErrorSnackbar(activity.getString(R.string.VOIP_ERROR), activity.getString(R.string.VOIP_TRY_AGAIN), RetryTokenClickListener.create(this), Snackbar.LENGTH_INDEFINITE);
    }
}
