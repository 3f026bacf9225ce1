/*
 * A single tab for a tab bar, made of a label, a badge and an optional icon, inflated from a
 * layout named by a styled attribute. initView reads the attributes, inflates that layout into
 * this view, finds the three children and applies the values. After that, the public setters
 * update the label and badge and choose visibility from whether the text is empty.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telmemex.app.AppStyleables;
import dk.telmemex.app.R;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.util.StringUtils;

public class BrowserTab extends FrameLayout
{
    protected TextView labelTextView;
    protected TextView badgeTextView;
    protected ImageView iconImageView;

    public BrowserTab(Context context) {
        super(context);
        initView(context, null);
    }

    public BrowserTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BrowserTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BrowserTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Every constructor ends up here. The tab has no built-in layout, so the inflated layout is
     * whatever id the styled attributes supply.
     */
    protected void initView(Context context, AttributeSet attrs) {
        int layoutId = 0;
        String labelString = null;
        String badgeString = null;
        int iconResId = 0;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.StyleableAttrs.BrowserTab);

        // Only attributes present in the set are visited. getIndex gives each one's position in
        // the styleable array, and the switch maps that to layout, label, badge or icon. Absent
        // attributes keep the defaults above.
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 1:
                    layoutId = typedArray.getResourceId(attr, 0);
                    break;
                case 2:
                    labelString = typedArray.getString(attr);
                    break;
                case 3:
                    badgeString = typedArray.getString(attr);
                    break;
                case 0:
                    iconResId = typedArray.getResourceId(attr, 0);
                    break;
                default:
                    Logger.debug("BrowserTab", "Unknown attribute: " + attr);
            }
        }

        // Recycled before inflation, since every needed value is already copied into locals.
        typedArray.recycle();

        View inflated = LayoutInflater.from(context).inflate(layoutId, this);

        iconImageView = inflated.findViewById(R.id.browser_tab_icon_imageview);
        labelTextView = inflated.findViewById(R.id.browser_tab_textview);
        badgeTextView = inflated.findViewById(R.id.browser_tab_badge_textview);

        // An icon id of 0 means no icon was given, so the image view is hidden.
        iconImageView.setVisibility(iconResId != 0 ? VISIBLE : GONE);
        iconImageView.setImageResource(iconResId);
        setLabelText(labelString);
        setBadgeText(badgeString);
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public TextView getLabelTextView() {
        return labelTextView;
    }

    public TextView getBadgeTextView() {
        return badgeTextView;
    }

    /**
     * A null or empty label is set to GONE, so it takes no space.
     */
    public void setLabelText(CharSequence labelString) {
        labelTextView.setVisibility(StringUtils.isEmpty(labelString) ? View.GONE : View.VISIBLE);
        labelTextView.setText(labelString);
    }

    public void setBadgeText(CharSequence badgeString) {
        boolean badgeIsEmpty = StringUtils.isEmpty(badgeString);
        // An empty badge uses INVISIBLE rather than GONE, so it keeps its space and the tab's
        // layout does not shift. Its old text stays in the view.
        badgeTextView.setVisibility(badgeIsEmpty ? View.INVISIBLE : View.VISIBLE);

        // The bounce runs only when the text really changes: "3" then "3" again bounces once,
        // while "3" then "4" bounces twice.
        if (! badgeIsEmpty && ! StringUtils.equalsNullSafe(badgeString, badgeTextView.getText())) {
            badgeTextView.setText(badgeString);
            ViewAnimator.bounceIn(badgeTextView, getResources().getInteger(R.integer.animation_duration_medium));
        }
    }

    @Override
    public String toString() {
        // Debug text that adds the current label, badge and icon view to the default description.
        return new StringBuilder(StringUtils.toDisplayString(this))
                .append(", label=").append(labelTextView.getText())
                .append(", badge=").append(badgeTextView.getText())
                .append(", icon=").append(iconImageView)
                .toString();
    }
}
