/*
 * Draws one circle per page of an attached ViewPager, in a horizontal row centred in the view, and
 * highlights the circle at the selected position. setViewPager stores the pager, registers
 * pageChangeListener on it and reads the pager's current item; from then on the listener keeps
 * selectedPage up to date and triggers a redraw. onMeasure and onDraw both get the page count from
 * the pager's adapter through getPageCount, so with no pager or no adapter the view measures as
 * padding only and draws nothing. Sizes are converted from dp once in the constructor, and both
 * paints share the resolved colour, differing only in alpha.
 */
package dk.telmemex.app.ui.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import dk.telmemex.app.R;

/**
 * A row of dots, one per page of a {@link ViewPager}. The dot of the selected page is drawn in the
 * theme's accent colour, the others in the same colour at lower opacity.
 */
public class ViewPagerIndicator extends View {

    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_SPACING_DP = 8f;
    private static final int UNSELECTED_ALPHA = 0x4D;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;

    private ViewPager viewPager;
    /**
     * Position of the highlighted dot; a value at or beyond the page count matches no dot, so
     * every dot is drawn dim.
     */
    private int selectedPage;

    /**
     * Follows the pager's page changes once {@link #setViewPager(ViewPager)} is called. Callers
     * may also call it directly to mark a page before the pager reports one.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectedPage = position;
            // invalidate only redraws; a page selection does not change the page count, so the
            // measured width stays as it is.
            invalidate();
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel sizes depend on the screen density; at density 2 the radius is 8 px and the
        // spacing 16 px.
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DOT_RADIUS_DP, getResources().getDisplayMetrics());
        dotSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DOT_SPACING_DP, getResources().getDisplayMetrics());

        // Falls back to white when the theme defines no accent colour.
        int color = Color.WHITE;
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)) {
            color = value.data;
        }
        selectedPaint.setColor(color);
        unselectedPaint.setColor(color);
        // Must come after setColor, which sets the whole ARGB value and would otherwise overwrite
        // this alpha.
        unselectedPaint.setAlpha(UNSELECTED_ALPHA);
    }

    /**
     * Shows one dot per page of the pager's current adapter and follows its page changes. The
     * pager's current item is marked at once.
     */
    public void setViewPager(@NonNull ViewPager pager) {
        // Detaches from the previous pager so that pager no longer moves the selection of this
        // view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        selectedPage = pager.getCurrentItem();
        // The new pager may have a different number of pages, and so a different measured width.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float diameter = 2 * dotRadius;
        // Row width is count diameters plus the gaps between them; max(0, ...) makes zero pages
        // give 0 instead of a negative gap. At density 2 with three pages: 3·16 + 2·16 = 80 px,
        // plus the horizontal padding.
        int width = (int) Math.ceil(count * diameter + Math.max(0, count - 1) * dotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(diameter) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's spec is exact or sets a smaller
        // upper limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // Returning here also keeps the (count - 1) below from turning negative.
        if (count == 0) {
            return;
        }
        float diameter = 2 * dotRadius;
        float rowWidth = count * diameter + (count - 1) * dotSpacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row is centred in the view.
        float x = getPaddingLeft() + (contentWidth - rowWidth) / 2f + dotRadius;
        float y = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, dotRadius, i == selectedPage ? selectedPaint : unselectedPaint);
            // Steps one diameter plus one gap to the centre of the next dot.
            x += diameter + dotSpacing;
        }
    }
}
