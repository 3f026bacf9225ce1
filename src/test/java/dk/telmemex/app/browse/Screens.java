/*
 * Helpers for tests that walk a view tree depth-first to collect views of one type, and that push
 * synthetic touch and drag events straight into views. With them a test can tap, long-press or
 * drop without a real window delivering input.
 */
package dk.telmemex.app.browse;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.List;

/** Finds views on a screen and touches them as a finger would. */
final class Screens
{
    private Screens()
    {
    }

    /**
     * Results come in pre-order: a parent before its children, and children in index order. The
     * root itself is included when it matches.
     */
    static <T extends View> List<T> all(View root, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found)
    {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Presses a finger down on the centre of the view inside the grid, as the start of a tap or long-press. */
    static void touch(RecyclerView grid, View cell, int action, long downTime)
    {
        // getLeft and getTop are relative to the cell's parent, so this point is the cell's centre
        // in the parent's coordinates. That matches the grid's coordinates when the cell is a
        // direct child of the grid.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // The event time is the current clock while downTime stays what the caller passed, so
        // calls that share a downTime read as one gesture. The event is recycled once dispatch
        // returns.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Delivers a drag event to a drop target, as the window does while a drag runs. */
    static boolean drag(View target, int action, Object localState, boolean result)
    {
        // Returns whatever the target's dispatch returns, so a test can check whether the view
        // accepted the drag action.
        return target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(localState).setResult(result).build());
    }
}
