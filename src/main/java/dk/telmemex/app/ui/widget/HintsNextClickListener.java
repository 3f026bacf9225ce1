package dk.telmemex.app.ui.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the in and out animations so every next click sets them on the flipper before showing
 * the next hint.
 */
final class HintsNextClickListener implements View.OnClickListener {

	private final HintsViewFlipper flipper;
    private final Animation inAnimation;
    private final Animation outAnimation;

    private HintsNextClickListener(HintsViewFlipper flipper, Animation inAnimation, Animation outAnimation) {
        this.flipper = flipper;
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    public static View.OnClickListener create(HintsViewFlipper flipper, Animation inAnimation, Animation outAnimation) {
        return new HintsNextClickListener(flipper, inAnimation, outAnimation);
    }

    @Override
    public void onClick(View v) {
        flipper.flipper.setInAnimation(inAnimation);
        flipper.flipper.setOutAnimation(outAnimation);
        flipper.flipper.showNext();
    }
}
