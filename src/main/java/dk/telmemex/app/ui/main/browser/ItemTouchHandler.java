/*
 * Detects taps and long-presses on RecyclerView cells by feeding every touch event to a
 * GestureDetector. A tap on a cell calls onItemClick. A long-press on a cell calls onItemDrag, but
 * only while both listeners are set. Before each event reaches the detector, the grid it came from
 * is stored, and findHolder uses that grid to map the event's coordinates to a
 * BrowserGridItemView. If a child disallows intercepting, the stored grid is cleared, so no later
 * callback finds a cell.
 */
package dk.telmemex.app.ui.main.browser;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps on grid cells into item clicks and, when a drop listener is set, long-presses into
 * item drags. It watches the touch stream without intercepting it, so the grid still scrolls.
 */
public class ItemTouchHandler implements RecyclerView.OnItemTouchListener {

    public interface ItemTouchListener {
        void onItemClick(BrowserGridItemView holder, int position);

        /**
         * @return true when a drag was started for the item.
         */
        boolean onItemDrag(MotionEvent event, BrowserGridItemView holder, int position);
    }

    /**
     * Receives the items dragged out of the grid and dropped on a target.
     */
    public interface ItemTouchDropListener {
        void onDropped(Dropzones.DragInfo info, Dropzones.DropzoneTarget target);
    }

    /**
     * Holds the touch-stream state between events. This is why both onInterceptTouchEvent and
     * onTouchEvent must feed it every event.
     */
    private final GestureDetector gestureDetector;

    private ItemTouchListener itemTouchListener;
    /**
     * This class only checks whether it is set, to decide whether long-presses may start drags.
     */
    private ItemTouchDropListener itemTouchDropListener;

    /**
     * The grid the current gesture started in; set on every intercepted event.
     */
    private RecyclerView recyclerView;

    public ItemTouchHandler(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // If there is no cell under the finger, no grid, or no click listener, this
                // returns false and the tap counts as unhandled.
                BrowserGridItemView holder = findHolder(e);
                if (holder != null && itemTouchListener != null) {
                    itemTouchListener.onItemClick(holder, holder.getAdapterPosition());
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Without a drop listener nothing could receive the item, so no drag starts.
                if (itemTouchDropListener == null || itemTouchListener == null) {
                    return;
                }

                BrowserGridItemView holder = findHolder(e);
                if (holder != null) {
                    // The result of onItemDrag is ignored. Nothing here changes whether or not a
                    // drag started.
                    itemTouchListener.onItemDrag(e, holder, holder.getAdapterPosition());
                }
            }
        });
    }

    public void setItemTouchListener(@Nullable ItemTouchListener itemTouchListener) {
        this.itemTouchListener = itemTouchListener;
    }

    public void setItemTouchDropListener(@Nullable ItemTouchDropListener itemTouchDropListener) {
        this.itemTouchDropListener = itemTouchDropListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Stored before the detector runs, because the detector's callbacks read it through
        // findHolder.
        recyclerView = rv;
        gestureDetector.onTouchEvent(e);
        // Never takes the stream over, so scrolling keeps working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A child took over the gesture, so a pending tap or long-press must not fire for it.
        if (disallowIntercept) {
            recyclerView = null;
        }
    }

    /**
     * Returns the holder of the cell under the event, or null when there is none or the cell is
     * being removed.
     */
    @Nullable
    private BrowserGridItemView findHolder(MotionEvent e) {
        if (recyclerView == null) {
            return null;
        }

        // Uses the event's coordinates within the grid, so only a cell drawn at that point
        // matches.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return null;
        }

        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        // Cells that hold another kind of holder are ignored, as are cells with no adapter
        // position.
        if (!(holder instanceof BrowserGridItemView) || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return null;
        }

        return (BrowserGridItemView) holder;
    }
}
