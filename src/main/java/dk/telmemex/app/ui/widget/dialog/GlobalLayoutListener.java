package dk.telmemex.app.ui.widget.dialog;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.a.a.ParticleSystem;

/**
 * Runs on every global layout pass of the tree it is registered with, not just once. Each call
 * starts the confetti in both containers.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ParticleSystem particleSystem;
    private final ViewGroup topContainer;
    private final ViewGroup bottomContainer;

    private GlobalLayoutListener(ParticleSystem particleSystem, ViewGroup topContainer, ViewGroup bottomContainer) {
        this.particleSystem = particleSystem;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(ParticleSystem particleSystem, ViewGroup topContainer, ViewGroup bottomContainer) {
        return new GlobalLayoutListener(particleSystem, topContainer, bottomContainer);
    }

    @Override
    public void onGlobalLayout() {
        particleSystem.setParentViewGroup(topContainer);
        particleSystem.emit(bottomContainer, 25);
    }
}
