package dk.telmemex.app.ui.settings;

import android.view.ViewTreeObserver;

/**
 * Redraws the gallery view on global layout. Instances come only from create().
 */
final class ProfileGalleryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ProfileGalleryView view;

    private ProfileGalleryLayoutListener(ProfileGalleryView view) {
        this.view = view;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(ProfileGalleryView view) {
        return new ProfileGalleryLayoutListener(view);
    }

    @Override
    public void onGlobalLayout() {
        this.view.refresh();
    }
}
