/*
 * A text input layout whose typeface comes from FontLoader, given the layout attributes, a path
 * pattern with one placeholder, and four suffixes to fill it.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import dk.telmemex.app.util.FontLoader;

public class TextInputLayoutGotham extends TextInputLayout {

    /**
     * Both shorter constructors chain into the three-argument one, so the typeface is loaded
     * exactly once.
     */
    public TextInputLayoutGotham(Context context) {
        this(context, null);
    }
    public TextInputLayoutGotham(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public TextInputLayoutGotham(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontLoader.loadStyledTypeface(context, attrs, "fonts/Gotham%s.otf", "-Book", "-Bold", "-Medium", "-Medium"));
    }
}
