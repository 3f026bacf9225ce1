package dk.telmemex.app.ui.main.browser;

import android.widget.FrameLayout;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.ui.widget.BrowserTab;
import dk.telmemex.app.ui.widget.BrowserTabBar;

/**
 * Implemented by the fragment that owns the browser tabs. Gives grids the per-category adapters,
 * the tab bar, its badges and the drop-zone overlay.
 */
public interface BrowserHost {

    BrowserGridAdapter getGridAdapter(final ProfileCategory category);

    /**
     * Sets the current badge count. This method does most of the same as {@link #clearBadge(ProfileCategory)}, but
     * accepts an actual count value.
     *
     * @param category The category to set the display in.
     * @param count The count to display. Note that any negative value is interpreted as an unknown count, and will be
     *              displayed as three dots instead of a proper numeric count.
     */
    void setBadgeCount(final ProfileCategory category, final int count);

    /**
     * Clears the badge count displayed on the tab of the given category.
     *
     * @param category The category to clear the display in.
     */
    void clearBadge(final ProfileCategory category);

    BrowserTabBar getTabBar();

    BrowserTab getFavoritesTab();

    BrowserTab getLikesTab();

    FrameLayout getDropZones();

}
