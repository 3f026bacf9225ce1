package dk.telmemex.app.ui.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import dk.telmemex.app.animation.ViewAnimator;

final class StatusProgressRunnable implements Runnable {

    private final StatusView view;
    private final int textRes;

    private StatusProgressRunnable(StatusView view, int textRes) {
        this.view = view;
        this.textRes = textRes;
    }

    public static Runnable create(StatusView view, int textRes) {
        return new StatusProgressRunnable(view, textRes);
    }

    @Override
    public void run() {
        // The message changes only after fadeOut ends. The icon and button are hidden and the
        // progress bar shown.
        ViewAnimator.fadeOut(view.rootView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.messageView.setText(textRes);

                view.iconView.setVisibility(View.GONE);

                view.progressBar.setVisibility(View.VISIBLE);

                view.actionButton.setVisibility(View.GONE);

                // A fadeIn follows the swap here, where the other status runnables use
                // bounceIn.
                ViewAnimator.fadeIn(view.rootView);
            }
        });
    }

}
