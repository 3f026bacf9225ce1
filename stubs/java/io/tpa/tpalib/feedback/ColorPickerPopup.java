// Stand-in for the reporting SDK's colour picker (not served): a popup row of the four drawing
// colours, shown above the button that opened it.
package io.tpa.tpalib.feedback;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import io.tpa.tpalib.resources.Resources;

public class ColorPickerPopup {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int[] COLORS = {
            Resources.Colors.ui_draw_color_1,
            Resources.Colors.ui_draw_color_2,
            Resources.Colors.ui_draw_color_3,
            Resources.Colors.ui_draw_color_4
    };

    private final Context context;
    private final OnColorSelectedListener listener;

    public ColorPickerPopup(Context context, OnColorSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show(View anchor) {
        int size = context.getResources().getDimensionPixelSize(Resources.Dimens.ui_color_picker_button_size);
        int margin = context.getResources().getDimensionPixelSize(Resources.Dimens.ui_color_picker_margin_size);

        // The layout is the empty row with the popup background; the colour buttons go into it.
        LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(Resources.Layouts.color_picker, null);

        final PopupWindow popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setAnimationStyle(Resources.Styles.PopupAnimations);

        for (int colorRes : COLORS) {
            final int color = context.getResources().getColor(colorRes);
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(color);
            View button = new View(context);
            button.setBackgroundDrawable(circle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorSelected(color);
                    popup.dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
        }

        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - row.getMeasuredHeight());
    }
}
