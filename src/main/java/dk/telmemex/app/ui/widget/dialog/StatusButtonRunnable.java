/*
 * Posted by StatusView.showActionButton. It switches the status view to a message with an action
 * button, fading the old content out and bouncing the new content in. It reads and changes
 * StatusView's protected views directly.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import dk.telmemex.app.animation.ViewAnimator;

final class StatusButtonRunnable implements Runnable {

    /**
     * Captured at creation, so each run applies the same text, button label and listener.
     */
    private final StatusView view;
    private final int textRes;
    private final int buttonRes;
    private final View.OnClickListener listener;

    private StatusButtonRunnable(StatusView view, int textRes, int buttonRes, View.OnClickListener listener) {
        this.view = view;
        this.textRes = textRes;
        this.buttonRes = buttonRes;
        this.listener = listener;
    }

    public static Runnable create(final StatusView view, final int textRes,
                                  final int buttonRes, final View.OnClickListener listener) {
        return new StatusButtonRunnable(view, textRes, buttonRes, listener);
    }

    @Override
    public void run() {
        // Everything is applied after fadeOut ends: the icon and progress bar are hidden, and the
        // button is shown with its text and listener.
        ViewAnimator.fadeOut(view.rootView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set while the root is faded out, so the change of text is not seen.
                view.messageView.setText(textRes);

                view.iconView.setVisibility(View.GONE);

                view.progressBar.setVisibility(View.GONE);

                view.actionButton.setVisibility(View.VISIBLE);
                view.actionButton.setText(buttonRes);
                // Replaces any listener set on the button by an earlier status.
                view.actionButton.setOnClickListener(listener);

                // The same entrance is used as for the icon status; only the progress status fades
                // back in.
                ViewAnimator.bounceIn(view.rootView);
            }
        });
    }

}
