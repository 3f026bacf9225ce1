/*
 * Shows a description that collapses to three lines and expands to its full length, with an arrow
 * image that rotates to match. Every constructor inflates the layout into this view, and clicks on
 * either the text or the arrow go to toggleExpanded, which hands the line change to
 * ExpandableTextViewGotham.animateMaxLines. setDescription loads the text, resets the view to
 * three lines with the arrow at rotation 0, and then decides whether the arrow shows at all.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dk.telmemex.app.R;

public class ExpandableDescriptionView extends FrameLayout {

    protected ExpandableTextViewGotham descriptionText;
    protected ImageView arrowImage;

    @SuppressWarnings("unused")
    public ExpandableDescriptionView(Context context) {
        super(context);
        initView(context, null);
    }

    @SuppressWarnings("unused")
    public ExpandableDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @SuppressWarnings("unused")
    public ExpandableDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @SuppressWarnings("unused")
    @RequiresApi(21)
    public ExpandableDescriptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    protected void initView(final Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.expandable_description_view, this);
        descriptionText = rootView.findViewById(R.id.expandable_description_view_textview);
        arrowImage = rootView.findViewById(R.id.expandable_description_view_arrow_imageview);
        
        descriptionText.setOnClickListener(view -> toggleExpanded());
        arrowImage.setOnClickListener(view -> toggleExpanded());
    }

    /**
     * Does nothing unless the text overflows three lines. Otherwise animateMaxLines expands when
     * maxLines is 3 and collapses in any other case, while the arrow flips between 0 and 180
     * degrees. Text and arrow stay in step only because setDescription starts both in the
     * collapsed state.
     */
    final void toggleExpanded() {
        if (!descriptionText.expanded) return;
        final int newMaxLines = 3;
        descriptionText.animateMaxLines(newMaxLines);
        float newRotation = arrowImage.getRotation() == 0 ? 180f : 0f;
        arrowImage.animate().rotation(newRotation).start();
    }

    public void setDescription(String description) {
        descriptionText.setTextAndCheckLines(description, 3);
        // Applies the three-line limit with no animation, so a description loaded while the view
        // was expanded starts collapsed.
        descriptionText.setMaxLinesNow(3);

        // The arrow is only shown when the text has more lines than fit
        arrowImage.post(() -> arrowImage.setVisibility(descriptionText.expanded ? View.VISIBLE : View.GONE));

        arrowImage.animate().rotation(0).start();
    }
}
