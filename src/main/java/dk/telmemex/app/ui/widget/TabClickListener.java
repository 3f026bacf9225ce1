package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Holds the tab's position from creation, so each tab's click reaches BrowserTabBar.selectTab
 * with its own index.
 */
final class TabClickListener implements View.OnClickListener {

    private final BrowserTabBar tabBar;
    private final int position;

    private TabClickListener(BrowserTabBar tabBar, int position) {
        this.tabBar = tabBar;
        this.position = position;
    }

    public static View.OnClickListener create(BrowserTabBar tabBar, int position) {
        return new TabClickListener(tabBar, position);
    }

    @Override
    public void onClick(View v) {
        tabBar.selectTab(position);
    }
}
