/*
 * A FrameLayout with no behaviour of its own: each of its four constructors passes its arguments
 * straight to FrameLayout.
 */
package dk.telmemex.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OverlayView extends FrameLayout {

    @SuppressWarnings("unused")
    public OverlayView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TargetApi only silences the API-level lint check. Calling this constructor below API 21
     * still fails, because FrameLayout has no four-argument constructor there.
     */
    @SuppressWarnings("unused")
    @TargetApi(21)
    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
