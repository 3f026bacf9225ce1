/*
 * Turns finger drags, flings and timed scrolls into whole-pixel scroll deltas for a
 * ScrollingListener. Drags are reported straight from onTouchEvent. Flings and startScroll drive
 * an android Scroller, which a Handler polls by reposting its own message until the animation
 * ends. When a MESSAGE_SCROLL run finishes it calls justify, which calls onJustify and starts a
 * MESSAGE_JUSTIFY run; when that run finishes, endScroll reports onScrollEnd. isScrolling pairs
 * onScrollStart with onScrollEnd, and lastScrollY holds the previous Scroller position so each
 * tick reports only the change.
 */
package dk.telmemex.app.ui.widget.datepicker.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scrolling helper for the wheel: turns touch moves, flings and programmatic scrolls
 * into scroll distances reported to a {@link ScrollingListener}.
 */
public class WheelScroller {

    /**
     * Message what values; the finishing handler uses them to choose between justifying and
     * ending.
     */
    private final int MESSAGE_SCROLL = 0;
    private final int MESSAGE_JUSTIFY = 1;
    private ScrollingListener listener;
    private Context context;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private float lastTouchY;
    private boolean isScrolling;
    private int lastScrollY;
    /**
     * Each message reads the Scroller once and reposts the same what while the animation runs.
     * This keeps one tick in flight at a time, because postMessage and clearMessages remove
     * pending ticks first.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // compute current scroll position to take into account this message start time
            scroller.computeScrollOffset();

            int currY = scroller.getCurrY();
            // Gives the change since the last tick, with the sign flipped. Example: a downward
            // fling runs the Scroller negative, so lastScrollY 0 and currY -120 give delta 120,
            // the same sign a downward drag gives in onTouchEvent.
            int delta = lastScrollY - currY;

            lastScrollY = currY;
            if (delta != 0) {
                listener.onScroll(delta);
            }
            // Within one pixel of the target the animation is forced to end, so it does not keep
            // ticking with zero deltas.
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(msg.what);
            } else if (msg.what == MESSAGE_SCROLL) {
                justify();
            } else {
                endScroll();
            }
        }
    };
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // move events are handled directly in onTouchEvent
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // Starts from Y 0 with X fixed and Y unbounded both ways. The velocity is negated so
            // that the sign of the delta matches a drag.
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);

            postMessage(MESSAGE_SCROLL);
            return true;
        }
    };

    public WheelScroller(Context context, ScrollingListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Any running animation is stopped, because the old Scroller is dropped and later ticks read
     * the new one.
     */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    // starts immediately
    public void startScroll(int distance, int time) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // A time of 0 falls back to 400 ms.
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        postMessage(MESSAGE_SCROLL);
        beginScroll();
    }

    // stops scrolling immediately
    public void stopScroll() {
        scroller.forceFinished(true);
    }

    /**
     * Always returns true, so this consumes every event passed in.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // cancel any inertial scrolling
                scroller.forceFinished(true);
                // Pending ticks are removed, so a fling or justify cut short by a touch neither
                // justifies nor calls endScroll at this point.
                clearMessages();
                break;

            case MotionEvent.ACTION_MOVE:
                // Truncates toward zero, and lastTouchY only moves when a whole pixel is reported,
                // so sub-pixel moves add up. Example: three 0.4 px moves give 0, 0, then 1.
                int distance = (int) (event.getY() - lastTouchY);
                if (distance != 0) {
                    // letting the user know that scrolling has started
                    beginScroll();
                    // immediately scroll
                    listener.onScroll(distance);
                    // measure the next move from here
                    lastTouchY = event.getY();
                }
                break;
        }
        // still send the event to gesture detector
        boolean res = gestureDetector.onTouchEvent(event);
        // if there was no gesture
        if (!res && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private void postMessage(int type) {
        clearMessages();
        handler.sendEmptyMessage(type);
    }

    private void clearMessages() {
        handler.removeMessages(MESSAGE_SCROLL);
        handler.removeMessages(MESSAGE_JUSTIFY);
    }

    private void justify() {
        listener.onJustify();
        postMessage(MESSAGE_JUSTIFY);
    }


    private void beginScroll() {
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStart();
        }
    }

    /**
     * Package-private, unlike beginScroll.
     */
    void endScroll() {
        if (isScrolling) {
            listener.onScrollEnd();
            isScrolling = false;
        }
    }

    /**
     * onJustify is called when a scroll finishes, before the final justify run starts.
     */
    public interface ScrollingListener {
        // Scrolling callbacks
        void onScrollStart();

        void onScroll(int distance);

        void onScrollEnd();

        // Justifying callback
        void onJustify();
    }
}
