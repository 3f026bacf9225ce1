/*
 * Click handler for the Recommended empty-state reload button. It puts the fragment back into
 * Loading first, so the spinner shows, then asks the adapter to refresh the grid.
 */
package dk.telmemex.app.ui.main.browser;

import android.view.View;

final class EmptyRetryListener implements View.OnClickListener {
	
	public static View.OnClickListener create(BrowserGridFragment fragment) {
		return new EmptyRetryListener(fragment);
	}
	
	private final BrowserGridFragment fragment;
	
	private EmptyRetryListener(BrowserGridFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.setStatus(BrowserGridFragment.Status.Loading);
		fragment.refreshGrid();
	}
}
