package dk.telmemex.app.ui.main;

import android.view.View;
import android.view.ViewTreeObserver;

import dk.telmemex.app.util.ViewUtils;

/**
 * Places the overlay icons over the anchor views after the overlay has been laid out, when sizes
 * and positions are known.
 */
final class PositionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final IntroductionOverlayFragment overlay;

    private final View trashView;
    private final View favoriteView;
    private final View likeView;
    private final View trashBackgroundView;
    private final View favoriteBackgroundView;
    private final View likeBackgroundView;

    private PositionLayoutListener(
            IntroductionOverlayFragment overlay,
            View trashView, View favoriteView, View likeView,
            View trashBackgroundView, View favoriteBackgroundView, View likeBackgroundView) {
        this.overlay = overlay;
        this.trashView = trashView;
        this.favoriteView = favoriteView;
        this.likeView = likeView;
        this.trashBackgroundView = trashBackgroundView;
        this.favoriteBackgroundView = favoriteBackgroundView;
        this.likeBackgroundView = likeBackgroundView;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(IntroductionOverlayFragment overlay,
                                                                 View trashView, View favoriteView, View likeView,
                                                                 View trashBackgroundView, View favoriteBackgroundView, View likeBackgroundView) {
        return new PositionLayoutListener(overlay,
                trashView, favoriteView, likeView,
                trashBackgroundView, favoriteBackgroundView, likeBackgroundView);
    }

    /**
     * Icons copy the anchors' x and y directly, which assumes both share the same coordinate
     * origin. The backgrounds are centered on the anchors instead.
     */
    @Override
    public void onGlobalLayout() {
        // The anchors are read from the fragment at layout time, so they must still be set then.
        trashView.setX(overlay.trashAnchor.getX());
        trashView.setY(overlay.trashAnchor.getY());

        favoriteView.setX(overlay.favoriteAnchor.getX());
        favoriteView.setY(overlay.favoriteAnchor.getY());

        likeView.setX(overlay.likeAnchor.getX());
        likeView.setY(overlay.likeAnchor.getY());

        ViewUtils.centerOn(trashBackgroundView, overlay.trashAnchor);
        ViewUtils.centerOn(favoriteBackgroundView, overlay.favoriteAnchor);
        ViewUtils.centerOn(likeBackgroundView, overlay.likeAnchor);
    }

}
