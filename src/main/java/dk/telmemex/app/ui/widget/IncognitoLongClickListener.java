/*
 * Long-click listener for an IncognitoIndicatorView that calls stop on the view's manager field.
 * The field is reached directly because the listener and the view share a package.
 */
package dk.telmemex.app.ui.widget;

import android.view.View;

final class IncognitoLongClickListener implements View.OnLongClickListener {

	private final IncognitoIndicatorView view;

	private IncognitoLongClickListener(IncognitoIndicatorView view) {
		this.view = view;
	}

	public static View.OnLongClickListener create(IncognitoIndicatorView view) {
		return new IncognitoLongClickListener(view);
	}

	@Override
	public boolean onLongClick(View v) {
		// Ends the incognito session; the long click is always consumed.
		view.manager.stop();
		return true;
	}
}
