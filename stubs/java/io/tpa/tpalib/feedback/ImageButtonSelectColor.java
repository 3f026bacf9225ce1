// Stand-in for the reporting SDK's colour button (not served): an ImageButton whose icon is tinted
// with the colour currently drawn with.
package io.tpa.tpalib.feedback;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageButtonSelectColor extends ImageButton {

    public ImageButtonSelectColor(Context context) {
        super(context);
    }

    public ImageButtonSelectColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
