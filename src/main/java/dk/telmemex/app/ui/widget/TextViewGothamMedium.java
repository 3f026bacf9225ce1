/*
 * A text view that hands FontLoader the Medium constant of TextViewGotham.FontWeight along with
 * the layout attributes, reusing that enum's asset paths.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import dk.telmemex.app.util.FontLoader;

public class TextViewGothamMedium extends AppCompatTextView {

    public TextViewGothamMedium(Context context) {
        super(context);
        applyFont(context, null);
    }
    public TextViewGothamMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }
    public TextViewGothamMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    /**
     * Runs from each constructor; the one-argument constructor supplies null attributes.
     */
    protected void applyFont(Context context, AttributeSet attrs) {
        FontLoader.applyFont(context, this, attrs, TextViewGotham.FontWeight.Medium);
    }
}
