/*
 * A frame layout that forces its own size to a width:height ratio read from XML attributes, with
 * 1:1 as the default. onMeasure keeps the largest box of that ratio that fits the offered sizes,
 * and measures itself and its children with exact specs of that size.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dk.telmemex.app.AppStyleables;

public class FixedAspectRatioFrameLayout extends FrameLayout {

    private final int widthRatio;
    private final int heightRatio;

    @SuppressWarnings("unused")
    public FixedAspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //Default values
        int widthRatio = 1;
        int heightRatio = 1;

        TypedArray styledAttributes =
                context.obtainStyledAttributes(attrs, AppStyleables.StyleableAttrs.FixedAspectRatioFrameLayout, defStyleAttr, 0);

        // Attribute index 0 is the width part and index 1 the height part. A missing attribute
        // keeps the default of 1.
        widthRatio = styledAttributes.getInt(0, widthRatio);
        heightRatio = styledAttributes.getInt(1, heightRatio);

        styledAttributes.recycle();

        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // With a 16:9 ratio and an offer of 1600x1000, the height becomes 1600*9/16 = 900. With
        // 1600x800, 800 is under 900, so the width shrinks to 800*16/9 = 1422 after integer
        // division.
        if (height < width * heightRatio / widthRatio) {
            width = height * widthRatio / heightRatio;
        } else {
            height = width * heightRatio / widthRatio;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
