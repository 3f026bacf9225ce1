package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import dk.telmemex.app.R;
import dk.telmemex.app.util.DimenUtils;
import dk.telmemex.app.util.StringUtils;

/**
 * "Snackbar has more features than Android's standard Toast and can be
 * configured to show a short informational message and optional action in an undisruptive manner.
 * It appears at the bottom of the screen and is used for brief messages which don't require immediate action.

 * Snackbar has a clean new look and a lightweight implementation, but not all the features of native Toast."
 *
 */
public class SnackbarHelper {

	/**
	 * Shows the message for Snackbar.LENGTH_LONG with no action button.
	 */
	public static Snackbar createSnackbar(View view, Style style, String text) {
		return createSnackbarWithAction(view, style, text, null, null);
	}

	public static Snackbar createSnackbarWithAction(View view, Style style, String text, String actionButtonCaption,
			OnClickListener actionListener) {
		return createSnackbarWithActionAndDuration(view, style, text, actionButtonCaption, actionListener, Snackbar.LENGTH_LONG);
	}

	public static Snackbar createSnackbarWithActionAndDuration(View view, Style style, String text, String actionButtonCaption,
			OnClickListener actionListener, int duration) {
		// Returns null when the view or its context is missing, so callers must check for null
		// before calling show().
		Snackbar snackbar = null;
		if (view == null || view.getContext() == null) {
			return snackbar;
		}
		Context context = view.getContext();
		snackbar = Snackbar.make(view, text, duration);
		View snackbarView = snackbar.getView();
		int textPaddingDps = 10;
		int textPaddingPixels = DimenUtils.dpToPx(textPaddingDps, context);

		Drawable snackbarBackground = ContextCompat.getDrawable(context, style.backgroundRes);
		snackbarView.setBackground(snackbarBackground);
		TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
		// Fixes the message area at exactly three lines, so even a one-line message takes three
		// lines of height.
		snackbarText.setLines(3);
		snackbarText.setMinLines(3);
		// The extra padding is added on top of the existing left and right padding; top and bottom
		// stay as they are.
		snackbarText.setPadding(snackbarText.getPaddingLeft() + textPaddingPixels, snackbarText.getPaddingTop(),
				snackbarText.getPaddingRight() + textPaddingPixels, snackbarText.getPaddingBottom());
		snackbarText.setTextColor(ContextCompat.getColor(context, style.colorRes));

		Button snackbarAction = snackbarView.findViewById(R.id.snackbar_action);
		// A blank caption hides the action button. Otherwise the listener is wrapped so that any
		// action press also dismisses the snackbar.
		if (!StringUtils.isBlank(actionButtonCaption)) {
			snackbar.setAction(actionButtonCaption, SnackbarActionListener.create(snackbar, actionListener));
			snackbarAction.setTextColor(ContextCompat.getColor(context, style.colorRes));
		} else {
			snackbarAction.setVisibility(View.GONE);
		}

		return snackbar;
	}

	/**
	 * Each style pairs a text colour with a background drawable. The colour is used for both the
	 * message and the action text.
	 */
	public enum Style {
		Info(R.color.default_info_text, R.drawable.snackbar_info_background),
		Error(R.color.default_error_text, R.drawable.snackbar_error_background);

		public final int colorRes;
		public final int backgroundRes;

		private Style(int colorRes, int backgroundRes) {
			this.colorRes = colorRes;
			this.backgroundRes = backgroundRes;
		}
	}
}
