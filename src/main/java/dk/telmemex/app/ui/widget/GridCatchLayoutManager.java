/*
 * A grid layout manager whose only change is to the layout pass. An IndexOutOfBoundsException
 * thrown by GridLayoutManager.onLayoutChildren is logged under the tag GridCatchLayoutManager, and
 * the pass then returns normally. The constructors pass their arguments straight to
 * GridLayoutManager.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import dk.telmemex.app.logging.Logger;

/**
 * Custom GridLayoutManager adding safeguard against IndexOutOfBoundsException inside GridLayoutManager.onLayoutChildren.
 */
public class GridCatchLayoutManager extends GridLayoutManager {

    public GridCatchLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridCatchLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridCatchLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught. Any other exception from the layout pass still
        // propagates to the RecyclerView.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // super.onLayoutChildren failed; log it instead of crashing the entire managed RecyclerView.
            Logger.error("GridCatchLayoutManager", "IndexOutOfBoundsException was caught. The managed view " +
                    "might be in a wrong internal state at the moment. But it's better than crashing completely.", e);
        }
    }
}
