package dk.telmemex.app.ui.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the in and out animations so every previous click passes them to
 * HintsViewFlipper.onPrevClick along with the clicked view.
 */
final class HintsPrevClickListener implements View.OnClickListener {

	private final HintsViewFlipper flipper;
    private final Animation inAnimation;
    private final Animation outAnimation;

    private HintsPrevClickListener(HintsViewFlipper flipper, Animation inAnimation, Animation outAnimation) {
        this.flipper = flipper;
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    public static View.OnClickListener create(HintsViewFlipper flipper, Animation inAnimation, Animation outAnimation) {
        return new HintsPrevClickListener(flipper, inAnimation, outAnimation);
    }

    @Override
    public void onClick(View v) {
        HintsViewFlipper.onPrevClick(flipper, inAnimation, outAnimation, v);
    }
}
