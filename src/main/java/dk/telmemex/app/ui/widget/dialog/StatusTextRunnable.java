package dk.telmemex.app.ui.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import dk.telmemex.app.animation.ViewAnimator;

final class StatusTextRunnable implements Runnable {

    private final StatusView view;
    private final int textRes;
    private final int iconRes;

    private StatusTextRunnable(StatusView view, int textRes, int iconRes) {
        this.view = view;
        this.textRes = textRes;
        this.iconRes = iconRes;
    }

    public static Runnable create(StatusView view, int textRes, int iconRes) {
        return new StatusTextRunnable(view, textRes, iconRes);
    }

    @Override
    public void run() {
        // The content is swapped in the end callback, so the text and icon change only after
        // fadeOut completes. The icon is shown, the progress bar and button are then hidden and
        // the root bounces in.
        ViewAnimator.fadeOut(view.rootView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.messageView.setText(textRes);

                view.iconView.setImageResource(iconRes);
                view.iconView.setVisibility(View.VISIBLE);

                view.progressBar.setVisibility(View.GONE);

                view.actionButton.setVisibility(View.GONE);

                ViewAnimator.bounceIn(view.rootView);
            }
        });
    }

}
