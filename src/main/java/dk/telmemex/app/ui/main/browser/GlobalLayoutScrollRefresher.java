/*
 * Runs on the global layout pass registered once in onCreateView and passes the grid's measured
 * height to the adapter as its viewport height. It reads package-private fields, so the grid and
 * adapter must already be set.
 */
package dk.telmemex.app.ui.main.browser;

import android.view.ViewTreeObserver;

final class GlobalLayoutScrollRefresher implements ViewTreeObserver.OnGlobalLayoutListener {
	
	public static ViewTreeObserver.OnGlobalLayoutListener create(BrowserGridFragment fragment) {
		return new GlobalLayoutScrollRefresher(fragment);
	}
	
	private final BrowserGridFragment fragment;
	
	private GlobalLayoutScrollRefresher(BrowserGridFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onGlobalLayout() {
		fragment.gridAdapter.setViewportHeight(fragment.gridView.getMeasuredHeight());
	}
}
