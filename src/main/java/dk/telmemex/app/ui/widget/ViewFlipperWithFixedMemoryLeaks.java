/*
 * Catches the IllegalArgumentException that ViewFlipper's detach can throw and stops the flipping
 * in its place; any other exception still propagates. Both constructors pass straight through to
 * the platform ones.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that survives being detached when its screen-state receiver was already
 * unregistered. The platform then throws from onDetachedFromWindow and never stops the flipping,
 * so the pending flip callbacks keep the view and its context alive.
 */
public class ViewFlipperWithFixedMemoryLeaks extends ViewFlipper {

    public ViewFlipperWithFixedMemoryLeaks(Context context) {
        super(context);
    }

    /**
     * This two-argument form is the one used when the view is inflated from layout XML.
     */
    public ViewFlipperWithFixedMemoryLeaks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // "Receiver not registered": the flipping is stopped here instead, which removes the
            // pending flip callbacks.
            stopFlipping();
        }
    }
}
