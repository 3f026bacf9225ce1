/*
 * A radio button that has FontLoader apply a Gotham font, handing over the layout attributes and a
 * medium-weight asset path as the font to use.
 */
package dk.telmemex.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import dk.telmemex.app.util.FontLoader;

@TargetApi(9)
public class RadioButtonGotham extends AppCompatRadioButton {

    public RadioButtonGotham(Context context) {
        super(context);
        applyFont(context, null);
    }
    public RadioButtonGotham(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }
    public RadioButtonGotham(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    /**
     * Runs from each constructor, so a subclass override executes before that subclass's own
     * fields are initialised.
     */
    protected void applyFont(Context context, AttributeSet attrs) {
        FontLoader.applyStyledFont(context, this, attrs, "fonts/Gotham-Medium.otf");
    }
}
