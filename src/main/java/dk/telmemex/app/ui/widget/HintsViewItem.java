/*
 * Frame layout that inflates the hints item layout into itself and exposes a setter for its text.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dk.telmemex.app.R;

public class HintsViewItem extends FrameLayout {
	private TextView textView;

	public HintsViewItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HintsViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context, attrs);
	}

	protected void initViews(Context context, AttributeSet attrs) {
		// Passing this as the root attaches the inflated content directly, so the returned view is
		// this layout and the lookup searches it.
		View view = LayoutInflater.from(context).inflate(R.layout.hints_view_item, this);
		textView = view.findViewById(R.id.hints_view_textview);
	}

	public void setHintText(CharSequence text) {
		textView.setText(text);
	}
}
