/*
 * Snackbar action for a failed token request: through the TokenCallback it calls
 * retryTokenRequest, which moves the connect button back and asks the server for a new token.
 */
package dk.telmemex.app.ui.voip;

import android.view.View;

final class RetryTokenClickListener implements View.OnClickListener {

    private final TokenCallback tokenCallback;

    private RetryTokenClickListener(TokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public static View.OnClickListener create(TokenCallback tokenCallback) {
        return new RetryTokenClickListener(tokenCallback);
    }

    @Override
    public void onClick(View v) {
        tokenCallback.activity.retryTokenRequest();
    }
}
