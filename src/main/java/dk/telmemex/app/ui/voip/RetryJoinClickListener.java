/*
 * Snackbar action for a failed join request: it reaches the activity through the failed
 * JoinCallback and calls retryJoinCall, which restores the button offset and sends the join again.
 */
package dk.telmemex.app.ui.voip;

import android.view.View;

final class RetryJoinClickListener implements View.OnClickListener {

    private final JoinCallback joinCallback;

    private RetryJoinClickListener(JoinCallback joinCallback) {
        this.joinCallback = joinCallback;
    }

    public static View.OnClickListener create(JoinCallback joinCallback) {
        return new RetryJoinClickListener(joinCallback);
    }

    @Override
    public void onClick(View v) {
        joinCallback.activity.retryJoinCall();
    }
}
