/*
 * Runs on a global layout of the tab bar and selects the tab at the stored page, for example the
 * page restored from saved state in ChatHostFragment.onCreateView.
 */
package dk.telmemex.app.ui.main.chat;

import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ChatHostFragment host;
    private final int page;

    private GlobalLayoutListener(ChatHostFragment host, int page) {
        this.host = host;
        this.page = page;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(ChatHostFragment host, int page) {
        return new GlobalLayoutListener(host, page);
    }

    @Override
    public void onGlobalLayout() {
        host.tabBar.setCurrentItem(page);
    }
}
