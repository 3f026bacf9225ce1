/*
 * A ViewPager that ignores swipes and key paging until setSwipeEnabled(true) is called; swiping
 * starts disabled. Each override returns false while swiping is disabled and otherwise defers to
 * ViewPager. setCurrentItem is not overridden, so code can still change pages.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    private boolean swipeEnabled = false;

    @SuppressWarnings("unused")
    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Returning false here means the pager does not intercept, so touch events pass on to the
        // child views and page content stays interactive.
        if (!swipeEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean executeKeyEvent(KeyEvent event) {
        // Blocks ViewPager's own key paging, such as arrow or tab keys, while swiping is off.
        if (!swipeEnabled) {
            return false;
        } else {
            return super.executeKeyEvent(event);
        }
    }

}
