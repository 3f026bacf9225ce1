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
        // true runs ViewAnimator.fadeOut on the root; false hides it at once with INVISIBLE, which
        // keeps its layout space.
        if (visible) {
            ViewAnimator.fadeOut(view.rootView);

        } else {
            view.rootView.setVisibility(View.INVISIBLE);
        }
    }

}
