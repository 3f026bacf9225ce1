/*
 * Item touch listener for a RecyclerView that turns single taps on a child into onItemClick calls
 * with that child's adapter position. Every intercepted event with a child under it goes through a
 * GestureDetectorCompat, whose TapListener reports only single-tap-ups as handled.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureRecyclerListener extends RecyclerView.SimpleOnItemTouchListener {

	protected final GestureDetectorCompat gestureDetector;

	public GestureRecyclerListener(Context context) {
		gestureDetector = new GestureDetectorCompat(context, new TapListener());
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
		View childView = rv.findChildViewUnder(event.getX(), event.getY());
		if (childView != null && gestureDetector.onTouchEvent(event)) {
			onItemClick(rv.getChildAdapterPosition(childView), childView);
		}
		// Returns the superclass result, so taps are observed without taking the touch stream away
		// from the children.
		return super.onInterceptTouchEvent(rv, event);
	}

	public abstract void onItemClick(int position, View view);

	public class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return true;
		}
	}

}
