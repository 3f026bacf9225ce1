/*
 * Tab bar listener that moves the host's pager to the clicked tab's index, so tab indexes must
 * match pager positions 0 to 2 as set by BrowserTabFactory.
 */
package dk.telmemex.app.ui.main.browser;

import dk.telmemex.app.ui.widget.BrowserTab;
import dk.telmemex.app.ui.widget.BrowserTabBar;

final class TabClickListener implements BrowserTabBar.TabClickListener {
    private final BrowserHostFragment host;

    private TabClickListener(final BrowserHostFragment host) {
        this.host = host;
    }

    public static BrowserTabBar.TabClickListener create(final BrowserHostFragment host) {
        return new TabClickListener(host);
    }

    @Override public void onTabClick(final BrowserTab tab, final int index) {
        host.pager.setCurrentItem(index);
    }
}
