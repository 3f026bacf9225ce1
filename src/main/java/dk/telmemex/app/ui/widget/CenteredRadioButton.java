/*
 * Radio button that draws a single tinted icon in its middle in place of its usual content. The
 * icon and its color list are picked at construction from an enum, using an id read from a styled
 * attribute. The drawable is wrapped for tinting, and onDraw gives it the button's current
 * drawable state so the color list can follow the button's state.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import dk.telmemex.app.AppStyleables;
import dk.telmemex.app.R;
import dk.telmemex.app.logging.Logger;

/**
 * A RadioButton with a centered icon.
 */
public class CenteredRadioButton extends AppCompatRadioButton
{
    protected Drawable icon = null;

    protected final PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    protected ColorStateList tintList = null;

    /**
     * The id is matched against the styled attribute. FAKE carries no drawable or tint and gives a
     * button with no icon.
     */
    private enum IconType {
        FAVORITE(1, R.drawable.ic_star, R.color.button_profile_favorite_tint),
        TRASH(2, R.drawable.ic_brokenheart_black_24dp, R.color.button_profile_trash_tint),
        LIKES(3, R.drawable.ic_heart, R.color.button_profile_like_tint),
        FAKE(4, 0, 0);

        private final int id;
        @DrawableRes private final int iconRes;
        @ColorRes private final int tintRes;

        /**
         * Linear scan over the four constants. Any other id, including the -1 used when the
         * attribute is missing, returns null.
         */
        static IconType fromId(int id) {
            for (IconType iconType : values()) {
                if (iconType.id == id) return iconType;
            }

            return null;
        }

        IconType(int id, @DrawableRes int iconRes, @ColorRes int tintRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.tintRes = tintRes;
        }
    }

    public CenteredRadioButton(Context context) {
        this(context, null);
    }

    /**
     * Chaining with radioButtonStyle keeps the theme's default radio button style when the view is
     * inflated from XML.
     */
    public CenteredRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public CenteredRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    protected void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.StyleableAttrs.CenteredRadioButton, defStyleAttr, defStyleRes);

        // An unknown id only logs an error. Like FAKE, it leaves icon null, so onDraw paints
        // nothing.
        IconType iconType = IconType.fromId(typedArray.getInt(1, -1));
        if (iconType != IconType.FAKE) {
            if (iconType == null) {
                Logger.error("CenteredRadioButton", "Unknown drawable enum, that's an issue");
            } else {
                icon = ContextCompat.getDrawable(context, iconType.iconRes);
                tintList = ContextCompat.getColorStateList(context, iconType.tintRes);

                applyTint();
            }
        }
        typedArray.recycle();
    }

    private void applyTint()
    {
        if (icon != null && (tintList != null || tintMode != null))
        {
            //wrap the drawable and tint it
            Drawable wrappedDrawable = icon = DrawableCompat.wrap(icon).mutate();
            if (tintList != null) {
                DrawableCompat.setTintList(wrappedDrawable, tintList);
            }

            if (tintMode != null) {
                DrawableCompat.setTintMode(wrappedDrawable, tintMode);
            }
        }
    }

    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Applies the tint again each time the view's drawable state changes.
        applyTint();
    }

    /**
     * super.onDraw is not called, so only the icon is painted. For centering, a 96-pixel-wide
     * button with a 24-pixel icon gives x = (96 - 24) / 2 = 36, with bounds from 36 to 60.
     */
    @Override protected void onDraw(Canvas canvas) {
        if (icon != null) {
            icon.setState(getDrawableState());

            final int w = icon.getIntrinsicWidth();
            final int h = icon.getIntrinsicHeight();

            final int x = (getWidth() - w) / 2;
            final int y = (getHeight() - h) / 2;

            icon.setBounds(x, y, x + w, y + h);
            icon.draw(canvas);
        }
    }
}
