/*
 * Click handler for the LoadingError reload button. It sets the fragment to Loading so the spinner
 * replaces the error, then refreshes the grid.
 */
package dk.telmemex.app.ui.main.browser;

import android.view.View;

final class LoadingRetryListener implements View.OnClickListener {
	
	public static View.OnClickListener create(BrowserGridFragment fragment) {
		return new LoadingRetryListener(fragment);
	}
	
	private final BrowserGridFragment fragment;
	
	private LoadingRetryListener(BrowserGridFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.setStatus(BrowserGridFragment.Status.Loading);
		fragment.refreshGrid();
	}
}
