/*
 * An image view that tints its drawable from a color state list, either read from its attributes
 * or set in code. On every drawable state change it picks the color for the current state.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.annotation.RequiresApi;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import dk.telmemex.app.AppStyleables;

@RequiresApi(api = 9)
public class TintedImageView extends AppCompatImageView {

    /**
     * Reads no attributes, so tint stays null until setTint or setColorFilter(ColorStateList) is
     * called.
     */
    public TintedImageView(Context context) {
        super(context);
    }
    public TintedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }
    public TintedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    private ColorStateList tint;

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.StyleableAttrs.TintedImageView, defStyleAttr, defStyleRes);
        // Index 0 is the styleable's first attribute; it is null when unset, which leaves the view
        // untinted.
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

    public void setTint(@ColorRes int colorRes) {
        // AppCompatResources resolves color state list resources, including ones with theme
        // attributes, on older platform versions as well.
        ColorStateList tint = AppCompatResources.getColorStateList(getContext(), colorRes);
        setColorFilter(tint);
    }

    public void setColorFilter(ColorStateList tint) {
        this.tint = tint;
        int color = tint.getColorForState(getDrawableState(), 0);
        super.setColorFilter(color);
    }

    private void applyTint() {
        int color = tint.getColorForState(getDrawableState(), 0);
        // Calls ImageView's int overload, not setColorFilter(ColorStateList), so the stored tint
        // is not replaced and the call does not recurse.
        this.setColorFilter(color);
    }
}
