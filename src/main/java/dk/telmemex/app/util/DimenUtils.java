/*
 * Converts dp to whole pixels through TypedValue with the context's display metrics.
 */
package dk.telmemex.app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dimensions between units using the display metrics of the given context.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    /**
     * Density-independent pixels to whole pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
