/*
 * A scroll view that reports when the user has scrolled to the end of its content, and that does
 * not take part in nested scrolling with its parents.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class TermsScrollView extends NestedScrollView {
    public TermsScrollView(Context context) {
        super(context);
        initView(context, null);
    }
    public TermsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    public TermsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    protected void initView(final Context context, AttributeSet attrs) {
        setNestedScrollingEnabled(false);
    }

    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bottom is reached once the last child's bottom edge is within the visible area
        View view = getChildAt(getChildCount() - 1);
        // Distance from the viewport's bottom edge to the content's bottom. With a child bottom of
        // 2000 px, a height of 800 and a scrollY of 1200, the result is 0, so the listener fires.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        // This fires on every scroll change at or past the bottom, so the listener can be called
        // many times.
        if (diff <= 0 && listener != null) {
            listener.onBottomReached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private OnBottomReachedListener listener;
    public OnBottomReachedListener getOnBottomReachedListener() {
        return listener;
    }
    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        this.listener = listener;
    }

    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
