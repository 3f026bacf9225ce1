/*
 * An image button that tints its drawable with a color state list, taken from the TintedImageView
 * attributes or set in code. It recolors the drawable whenever the drawable state changes, such as
 * on press.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import dk.telmemex.app.AppStyleables;

@RequiresApi(api = 9)
public class TintedImageButton extends AppCompatImageButton {
    /**
     * No attributes are read here, so no tint applies until setColorFilter(ColorStateList) is
     * called.
     */
    public TintedImageButton(Context context) {
        super(context);
    }

    public TintedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public TintedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    private ColorStateList tint;

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.StyleableAttrs.TintedImageView, defStyleAttr, defStyleRes);
        // Index 0 is the first attribute of the styleable; when that attribute is absent this
        // yields null and the button stays untinted.
        this.tint = a.getColorStateList(0);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (tint != null) {
            applyTint();
        }
    }

    public void setColorFilter(ColorStateList tint) {
        this.tint = tint;
        int color = tint.getColorForState(getDrawableState(), 0);
        // This one-argument ImageView overload blends with SRC_ATOP, while later state changes
        // reapply the color with SRC_IN through applyTint.
        super.setColorFilter(color);
    }

    private void applyTint() {
        // Falls back to 0, which is fully transparent, when no state in the list matches the
        // current drawable state.
        int color = tint.getColorForState(getDrawableState(), 0);
        this.setColorFilter(color, PorterDuff.Mode.SRC_IN);

    }
}
