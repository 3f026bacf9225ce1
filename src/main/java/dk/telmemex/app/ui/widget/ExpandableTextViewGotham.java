/*
 * Extends TextViewGotham with a line limit that can be animated and a flag telling whether the
 * current text overflows a given limit. setTextAndCheckLines sets the text and, after a post, the
 * flag. animateMaxLines and setMaxLinesNow both change the limit through an ObjectAnimator on the
 * "maxLines" property, which calls setMaxLines.
 */
package dk.telmemex.app.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that supports initial maximum number of visible lines and showing more.
 */

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
public class ExpandableTextViewGotham extends TextViewGotham {

    /**
     * True when the text from the last setTextAndCheckLines call had more lines than the limit
     * passed with it. It is updated from a posted runnable, so it is stale right after that call
     * returns.
     */
    public boolean expanded = false;

    public ExpandableTextViewGotham(Context context) {
        super(context);
    }

    public ExpandableTextViewGotham(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextViewGotham(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyFont(Context context, AttributeSet attrs) {
        super.applyFont(context, attrs);
    }

    public void animateMaxLines(int newMaxLines) {

        // Expand when given exactly current, otherwise collapse
        final int targetMaxLines = getMaxLines() == newMaxLines ? getLineCount() : newMaxLines;

        // 10ms per line beyond the limit, instantly otherwise
        boolean up = getLineCount() > newMaxLines;
        // For 7 lines and a limit of 3 the animation takes 10 * (7 - 3) = 40 ms in both
        // directions, since the duration depends only on the line count. Text of 3 lines or fewer
        // changes at once.
        int duration = up ? 10 * (getLineCount() - newMaxLines) : 0;

        ObjectAnimator.ofInt(this, "maxLines", targetMaxLines)
                .setDuration(duration)
                .start();
    }

    public void setMaxLinesNow(int newMaxLines) {
        ObjectAnimator.ofInt(this, "maxLines", newMaxLines)
                .setDuration(0L)
                .start();
    }

    public void setTextAndCheckLines(CharSequence text, int maxLines) {
        super.setText(text, TextView.BufferType.NORMAL);

        // Null and empty text both hide the view with GONE; any other text makes it visible.
        setVisibility(((text == null ? "" : text).toString().isEmpty()) ? View.GONE : View.VISIBLE);

        post(() -> expanded = getLineCount() > maxLines);
    }
}
