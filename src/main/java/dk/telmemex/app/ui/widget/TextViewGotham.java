/*
 * A text view set to the Gotham book font by default, together with the FontWeight enum that maps
 * three weight names to font asset paths for FontLoader.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import dk.telmemex.app.util.FontLoader;

public class TextViewGotham extends AppCompatTextView {

    /**
     * Serves as FontLoader's FontNameProvider, where each constant only returns its asset path;
     * other widgets such as TextViewGothamMedium pick a constant from it.
     */
    public enum FontWeight implements FontLoader.FontNameProvider {
        Normal("fonts/Gotham-Book.otf"),
        Medium("fonts/Gotham-Medium.otf"),
        Bold("fonts/Gotham-Bold.otf");

        private final String fontPath;
        FontWeight (String fontPath) {
            this.fontPath = fontPath;
        }

        @Override public String getFontName() {
            return fontPath;
        }
    }

    public TextViewGotham(Context context) {
        super(context);
        applyFont(context, null);
    }
    public TextViewGotham(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }
    public TextViewGotham(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    protected void applyFont(Context context, AttributeSet attrs) {
        // Passes the Normal constant, together with the layout attributes, to FontLoader.
        FontLoader.applyFont(context, this, attrs, FontWeight.Normal);
    }
}
