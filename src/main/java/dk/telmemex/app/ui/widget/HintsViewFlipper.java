/*
 * A compound view showing a title and a row of hint texts that the user steps through with
 * previous and next buttons. All content comes from XML: initView reads the title and the titles
 * array, inflates the layout, wires the buttons to the inner ViewFlipperWithFixedMemoryLeaks, and
 * adds one HintsViewItem per entry. The shown code has no setters, so the hints are fixed once
 * construction ends.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telmemex.app.AppStyleables;
import dk.telmemex.app.R;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.logging.Logger;

public class HintsViewFlipper extends RelativeLayout {

    ViewFlipperWithFixedMemoryLeaks flipper;
    private CharSequence titles[] = {};
    private String title;

    public HintsViewFlipper(Context context) {
        super(context);
        initView(context, null);
    }

    public HintsViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HintsViewFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(21)
    public HintsViewFlipper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {

        // Attributes are read by their index in the styleable array: 0 is the title string and 1
        // is the titles text array. Any other index is only logged at debug level. The array is
        // recycled before inflation, so no value can be read from it after that.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.StyleableAttrs.HintsViewFlipper);
        int numberOfAttributes = typedArray.getIndexCount();

        for (int i = 0; i < numberOfAttributes; i++) {
            int attr = typedArray.getIndex(i);

            switch (attr) {
                case 0:
                    title = typedArray.getString(attr);
                    break;
                case 1:
                    titles = typedArray.getTextArray(attr);
                    break;

                default:
                    Logger.debug("HintsViewFlipper", "Unknown attribute: " + attr);
                    break;
            }
        }

        typedArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.hints_view_flipper, this);
        TextView titleFlipperTextView = view.findViewById(R.id.hints_view_flipper_title_textview);
        // A blank title hides the title view with GONE, so it takes no space in the layout.
        if (StringUtils.isBlank(title)) {
            titleFlipperTextView.setVisibility(View.GONE);
        } else {
            titleFlipperTextView.setText(title);
        }

        flipper = view.findViewById(R.id.hints_view_flipper_herself);
        View previous = view.findViewById(R.id.hints_view_flipper_previous_imageview);
        View next = view.findViewById(R.id.hints_view_flipper_next_imageview);

        // Going back slides pages in with enter_right and out with exit_right; going forward uses
        // enter and exit. Both buttons share one flipper, so each click sets its own pair before
        // flipping. Without this, a step would play the animations set by the other button.
        Animation slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.enter_right);
        Animation slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.exit_right);
        Animation slideRightIn = AnimationUtils.loadAnimation(context, R.anim.enter);
        Animation slideRightOut = AnimationUtils.loadAnimation(context, R.anim.exit);


        previous.setOnClickListener(v -> {
            flipper.setInAnimation(slideLeftIn);
            flipper.setOutAnimation(slideLeftOut);
            flipper.showPrevious();
        });
        next.setOnClickListener(v -> {
            flipper.setInAnimation(slideRightIn);
            flipper.setOutAnimation(slideRightOut);
            flipper.showNext();
        });

        // Without the titles attribute the array stays empty and no item is added. Each item is
        // inflated with the container's attrs.
        for (CharSequence hint : titles) {
            HintsViewItem hintItem = new HintsViewItem(context, attrs);
            hintItem.setHintText(hint);
            flipper.addView(hintItem);
        }
    }
}
