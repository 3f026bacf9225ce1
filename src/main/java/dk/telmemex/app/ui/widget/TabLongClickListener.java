package dk.telmemex.app.ui.widget;

import android.view.View;

final class TabLongClickListener implements View.OnLongClickListener {

    private final BrowserTabBar tabBar;
    private final int position;

    private TabLongClickListener(BrowserTabBar tabBar, int position) {
        this.tabBar = tabBar;
        this.position = position;
    }

    public static View.OnLongClickListener create(BrowserTabBar tabBar, int position) {
        return new TabLongClickListener(tabBar, position);
    }

    @Override
    public boolean onLongClick(View v) {
        // The boolean returned by BrowserTabBar.longClickTab decides whether Android treats the
        // long click as consumed.
        return tabBar.longClickTab(position);
    }
}
