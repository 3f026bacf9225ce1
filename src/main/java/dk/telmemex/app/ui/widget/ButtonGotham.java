/*
 * Button whose constructors each pass the button, its attributes and a bundled font asset path to
 * FontLoader.applyStyledFont.
 */
package dk.telmemex.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import dk.telmemex.app.util.FontLoader;

@TargetApi(9)
public class ButtonGotham extends AppCompatButton
{
	public ButtonGotham(Context context)
	{
        super(context);
        applyFont(context, null);
    }

	public ButtonGotham(Context context, AttributeSet attrs) {
		super(context, attrs);
        applyFont(context, attrs);
	}

	public ButtonGotham(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        applyFont(context, attrs);
	}

    /**
     * Runs after super so the button is fully built; a subclass can override it to pass a
     * different font.
     */
    protected void applyFont(Context context, AttributeSet attrs) {
        FontLoader.applyStyledFont(context, this, attrs, "fonts/Gotham-Medium.otf");
    }


}
