package dk.telmemex.app.ui.main.browser;

import android.view.ViewTreeObserver;

/**
 * Selects the saved or default tab once the host's tab bar has been laid out. Registered through
 * ViewUtils.onGlobalLayoutOnce.
 */
final class BrowserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final BrowserHostFragment host;
    private final int tabIndex;

    private BrowserLayoutListener(final BrowserHostFragment host, final int tabIndex) {
        this.host = host;
        this.tabIndex = tabIndex;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(final BrowserHostFragment host, final int tabIndex) {
        return new BrowserLayoutListener(host, tabIndex);
    }

    @Override public void onGlobalLayout() {
        host.tabBar.setCurrentItem(tabIndex);
    }
}
