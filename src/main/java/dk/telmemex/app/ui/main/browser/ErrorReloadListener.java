/*
 * Click handler for the transient error shown when a grid already has content. It only refreshes
 * the adapter and leaves the fragment's status as it is.
 */
package dk.telmemex.app.ui.main.browser;

import android.view.View;

final class ErrorReloadListener implements View.OnClickListener {
	
	public static View.OnClickListener create(BrowserGridFragment fragment) {
		return new ErrorReloadListener(fragment);
	}
	
	private final BrowserGridFragment fragment;
	
	private ErrorReloadListener(BrowserGridFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.refreshGrid();
	}
}
