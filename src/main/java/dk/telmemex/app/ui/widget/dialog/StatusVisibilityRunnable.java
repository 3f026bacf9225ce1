package dk.telmemex.app.ui.widget.dialog;

import android.view.View;

import dk.telmemex.app.animation.ViewAnimator;

final class StatusVisibilityRunnable implements Runnable {

    private final StatusView view;
    private final boolean visible;

    private StatusVisibilityRunnable(StatusView view, boolean visible) {
        this.view = view;
        this.visible = visible;
    }

    public static Runnable create(StatusView view, boolean visible) {
        return new StatusVisibilityRunnable(view, visible);
    }

    @Override
    public void run() {
        // true runs ViewAnimator.fadeIn on the root; false hides it at once with INVISIBLE, which
        // keeps its layout space, after stopping a running fade without its end callback, so a
        // status shown just before cannot bring the root back.
        if (visible) {
            ViewAnimator.fadeIn(view.rootView);

        } else {
            view.rootView.animate().setListener(null).cancel();
            view.rootView.setVisibility(View.INVISIBLE);
        }
    }

}
