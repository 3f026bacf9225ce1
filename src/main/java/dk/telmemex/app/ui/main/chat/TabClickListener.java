package dk.telmemex.app.ui.main.chat;

import dk.telmemex.app.ui.widget.BrowserTab;
import dk.telmemex.app.ui.widget.BrowserTabBar;

/**
 * Switches the pager to the clicked tab. For the three conversation tabs it also triggers a redraw
 * and a possible reload.
 */
final class TabClickListener implements BrowserTabBar.TabClickListener {
    private final ChatHostFragment host;

    private TabClickListener(ChatHostFragment host) {
        this.host = host;
    }

    public static BrowserTabBar.TabClickListener create(ChatHostFragment host) {
        return new TabClickListener(host);
    }

    @Override
    public void onTabClick(BrowserTab tab, int position) {
        host.pager.setCurrentItem(position);

        host.getNavigator().showChatTab();
        switch (position) {
            case 0: //active
            case 1: //new
            case 2: //charm
                // When clicking on the tab, refresh the listing.
                host.fragmentAt(position).redraw();
                // redraw schedules a delayed redraw. reloadIfStale fetches again only when
                // the list is empty or its cache time has passed.
                host.fragmentAt(position).reloadIfStale();
                break;
            // The mail tab gets no refresh on click.
            case 3: //mail
            default:
                break;
        }
    }
}
