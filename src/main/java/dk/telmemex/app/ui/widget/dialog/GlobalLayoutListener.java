package dk.telmemex.app.ui.widget.dialog;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Runs on every global layout pass of the tree it is registered with, not just once. Each call
 * starts the confetti in both containers.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final com.a.a.d helper;
    private final ViewGroup topContainer;
    private final ViewGroup bottomContainer;

    private GlobalLayoutListener(com.a.a.d helper, ViewGroup topContainer, ViewGroup bottomContainer) {
        this.helper = helper;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(com.a.a.d helper, ViewGroup topContainer, ViewGroup bottomContainer) {
        return new GlobalLayoutListener(helper, topContainer, bottomContainer);
    }

    @Override
    public void onGlobalLayout() {
        helper.a(topContainer);
        helper.a(bottomContainer, 25);
    }
}
