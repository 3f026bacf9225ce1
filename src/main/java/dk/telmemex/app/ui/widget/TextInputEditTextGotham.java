/*
 * A text input field that has FontLoader apply a Gotham font, passing the layout attributes and
 * the book-weight asset path.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

import dk.telmemex.app.util.FontLoader;

public class TextInputEditTextGotham extends TextInputEditText {

    public TextInputEditTextGotham(Context context) {
        super(context);
        applyFont(context, null);
    }
    public TextInputEditTextGotham(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }
    public TextInputEditTextGotham(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    /**
     * Called from every constructor; the one-argument constructor passes null attributes.
     */
    protected void applyFont(Context context, AttributeSet attrs) {
        FontLoader.applyStyledFont(context, this, attrs, "fonts/Gotham-Book.otf");
    }
}
