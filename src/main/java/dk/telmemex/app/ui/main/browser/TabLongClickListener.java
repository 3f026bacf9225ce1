/*
 * Long-press listener, registered by the host only on debug, internal or beta builds, that
 * refreshes the grid of the page at the pressed index when that page is already showing and
 * consumes the event.
 */
package dk.telmemex.app.ui.main.browser;

import dk.telmemex.app.ui.widget.BrowserTab;
import dk.telmemex.app.ui.widget.BrowserTabBar;

final class TabLongClickListener implements BrowserTabBar.TabLongClickListener {
    private final BrowserHostFragment host;

    private TabLongClickListener(final BrowserHostFragment host) {
        this.host = host;
    }

    public static BrowserTabBar.TabLongClickListener create(final BrowserHostFragment host) {
        return new TabLongClickListener(host);
    }

    @Override public boolean onTabLongClick(final BrowserTab tab, final int index) {
        // Pressing a tab other than the current page returns false, leaving the event unconsumed
        // and no grid refreshed.
        if (host.pager.getCurrentItem() == index) {
            host.getBrowserFragment(index).refreshGrid();
            return true;
        } else { return false; }
    }
}
