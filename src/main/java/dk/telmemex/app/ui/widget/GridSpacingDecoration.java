/*
 * Item decoration that sets the offsets of each cell in a grid whose span count and row count are
 * fixed at construction.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int spacing;
	private final int halfSpacing;
	private final int spanCount;
	private final int rowCount;

	public GridSpacingDecoration(Context context, @DimenRes int spaceResource, int spanCount, int rowCount) {
		int spacing = context.getResources().getDimensionPixelSize(spaceResource);
		// Rounded down to an even value so that halfSpacing is exact: 15px gives 14, which halves
		// to 7.
		this.spacing = spacing - spacing % 2;
		this.halfSpacing = this.spacing / 2;
		this.spanCount = spanCount;
		this.rowCount = rowCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

		int position = parent.getChildAdapterPosition(view);
		// Gives the row of the cell, for example position 7 with 3 spans is row 2.
		int spanRowIndex = (int) Math.floor(position / (float) spanCount);
		boolean isTopEdge = spanRowIndex == 0;
		boolean isBottomEdge = spanRowIndex == rowCount - 1;
		boolean isRightEdge = (position + 1) % spanCount == 0;
		boolean isLeftEdge = position % spanCount == 0;

		// The vertical offsets depend on the row. A single row gets half a gap on both sides. The
		// top row gets none above and a full gap below. The bottom row gets none below, but only
		// when there are more than two rows.
		if (rowCount == 1) {
			//Only one row
			outRect.top = halfSpacing;
			outRect.bottom = halfSpacing;
		} else if (isTopEdge) {
			//Top
			outRect.top = 0;
			outRect.bottom = spacing;
		} else if (isBottomEdge && rowCount != 2) {
			//Bottom
			outRect.top = spacing;
			outRect.bottom = 0;
		} else {
			//normal
			outRect.top = halfSpacing;
			outRect.bottom = halfSpacing;
		}

		// The left column gets a full gap on its right, the right column a full gap on its left,
		// and inner columns half a gap on each side.
		outRect.right = isLeftEdge ? spacing : (isRightEdge ? 0 : halfSpacing);
		outRect.left = isRightEdge ? spacing : (isLeftEdge ? 0 : halfSpacing);
	}
}
