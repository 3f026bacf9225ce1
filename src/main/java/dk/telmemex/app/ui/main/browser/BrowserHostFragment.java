/*
 * Hosts a three-page swipeable browser whose pages are grid fragments for Favorites, Recommended
 * and Likes at positions 0, 1 and 2, and keeps a tab bar in step with it. Tab clicks move the
 * pager through TabClickListener. After the tab bar's first layout, BrowserLayoutListener selects
 * the restored or default tab. Grid adapters are built lazily, one per category, and kept in a map
 * that the shown code never clears. The pager adapter records each page it instantiates in a
 * shared array and clears the slot on destroy, and getBrowserFragment reaches pages by asking that
 * adapter to instantiate them.
 */
package dk.telmemex.app.ui.main.browser;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.ProfileCountersManager;
import dk.telmemex.app.manager.ProfileManager;
import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.ui.main.MainFragment;
import dk.telmemex.app.ui.widget.BrowserTab;
import dk.telmemex.app.ui.widget.BrowserTabBar;
import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.ViewUtils;
import dk.telmemex.app.logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class BrowserHostFragment extends MainFragment implements BrowserHost {
    private static final String BUNDLE_STATE_SELECTED_TAB = "BrowserHostFragment.stateSelectedTab";

    /**
     * Holds one adapter per category and is sized to the number of categories; an entry is added
     * on the first getGridAdapter call for that category.
     */
    private final Map<ProfileCategory, BrowserGridAdapter> gridAdapters = new HashMap<>(ProfileCategory.values().length);
    /**
     * pager and tabBar are package-private so the listeners in this package can reach them; both
     * stay null until onCreateView has run.
     */
    ViewPager pager;
    BrowserTabBar tabBar;
    private FrameLayout dropZones;
    private BrowserPagerAdapter pagerAdapter;
    /**
     * Shared with BrowserPagerAdapter, which fills a slot in instantiateItem and clears it in
     * destroyItem; it is created in onCreateView with one slot per page.
     */
    private BrowserGridFragment[] browserFragments;

    /**
     * Instantiates a new Browser Host Fragment.
     *
     * @return The new instance of the Fragment.
     */
    public static BrowserHostFragment newInstance() {
        return new BrowserHostFragment();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment Lifecycle Methods
    /////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("ConstantConditions")
    @Override @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.browser_host_fragment, container, false);
        final BrowserTabFactory tabFactory = new BrowserTabFactory();
        // The array must exist before the adapter is built, because the adapter keeps this
        // reference and writes live pages into it.
        browserFragments = new BrowserGridFragment[tabFactory.getCount()];
        pagerAdapter = new BrowserPagerAdapter(getChildFragmentManager(), tabFactory, browserFragments);
        pager = (ViewPager) view.findViewById(R.id.browser_host_fragment_pager);
        pager.setAdapter(pagerAdapter);
        // The limit equals the page count, 3, so every page stays within range of the current one
        // and is kept alive instead of being torn down while swiping.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());

        tabBar = (BrowserTabBar) view.findViewById(R.id.browser_host_fragment_tabbar);
        tabBar.setOnTabClickListener(TabClickListener.create(this));
        // Long-press refresh of the current page is only wired up on debug, internal or beta
        // builds.
        if (App.getAppInfo().isDebug() || App.getAppInfo().isInternal() || App.getAppInfo().isBeta()) {
            tabBar.setOnTabLongClickListener(TabLongClickListener.create(this));
        }
        dropZones = (FrameLayout) view.findViewById(R.id.browsers_host_fragment_dropzones_overlay);

        // The key matches the one written in onSaveInstanceState; 1, the Recommended page, is the
        // fallback passed in when no saved value is found.
        final int selectedTab = BundleUtils.getIntOr(savedInstanceState, BUNDLE_STATE_SELECTED_TAB, 1);
        // Selection is deferred to BrowserLayoutListener, which sets the tab bar's current item
        // after the bar has been laid out rather than during view creation.
        ViewUtils.onGlobalLayoutOnce(tabBar, BrowserLayoutListener.create(this, selectedTab));
        return view;
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's position, which onCreateView reads back under the same key when the
        // view is re-created.
        outState.putInt(BUNDLE_STATE_SELECTED_TAB, pager.getCurrentItem());
    }

    @Override
    public BrowserGridAdapter getGridAdapter(final ProfileCategory category) {
        // On the first call for a category the adapter is built from that category's profile
        // manager and counters manager in the session, then cached; later calls return the same
        // instance.
        BrowserGridAdapter adapter = gridAdapters.get(category);
        if (adapter == null) {
            final ProfileManager profileManager = App.getSession().getManager().getProfileManager(category);
            final ProfileCountersManager countersManager = App.getSession().getManager().getProfileCounters(category);
            adapter = new BrowserGridAdapter(category, profileManager, countersManager);
            gridAdapters.put(category, adapter);
        }
        return adapter;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Host Methods
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override public BrowserTabBar getTabBar() {
        return tabBar;
    }

    @Override public BrowserTab getFavoritesTab() {
        // Tab index 0 matches pager position 0, which BrowserTabFactory fills with Favorites.
        return tabBar.getTab(0);
    }

    @Override public BrowserTab getLikesTab() {
        // Tab index 2 matches pager position 2, the Likes page.
        return tabBar.getTab(2);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Host Methods
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the currently selected Tab.
     *
     * @return The currently selected Tab.
     */
    @SuppressWarnings("SwitchStatementWithTooFewBranches")
    public ProfileCategory getCurrentTab() {
        final ProfileCategory category;
        // Maps the pager position with the same order as BrowserTabFactory; any other position
        // yields Unknown and logs an error whose exception carries the position.
        switch (pager.getCurrentItem()) {
            case 0: category = ProfileCategory.Favorites; break;
            case 1: category = ProfileCategory.Recommended; break;
            case 2: category = ProfileCategory.Likes; break;
            default: category = ProfileCategory.Unknown;
                Logger.error("BrowserHostFragment", "This was unexpected!",
                        new IllegalStateException("currentItem=" + pager.getCurrentItem()));
                break;
        }
        return category;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Host Methods
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setBadgeCount(final ProfileCategory category, final int count) {
        // For example, 5 becomes "5" and -1 becomes the dotted text; the switch then applies it
        // only to Favorites or Likes, so other categories such as Recommended get no badge.
        final String badgeText = (count >= 0) ? Integer.toString(count) : "\u00B7\u00B7\u00B7";
        switch (category) {
            case Favorites: getFavoritesTab().setBadgeText(badgeText); break;
            case Likes: getLikesTab().setBadgeText(badgeText); break;
        }
    }

    @Override
    public void clearBadge(final ProfileCategory category) {
        // Only Favorites and Likes carry badges, as in setBadgeCount.
        switch (category) {
            case Favorites: getFavoritesTab().setBadgeText(null); break;
            case Likes: getLikesTab().setBadgeText(null); break;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Behaviour Methods
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Refreshes the grid of the Recommended tab.
     */
    public void refreshRecommended() {
        // Position 1 is the Recommended page; getBrowserFragment creates it first if the adapter
        // does not hold it yet.
        getBrowserFragment(1).refreshGrid();
    }

    /**
     * Returns the Fragment instance associated with given position in the pager. Note that this method will attempt to
     * instantiate the Fragment instance if it does not already exist.
     *
     * @param position The position of the page to get the Fragment instance for.
     * @return The Fragment instance.
     */
    public BrowserGridFragment getBrowserFragment(final int position) {
        // FragmentStatePagerAdapter returns the page it already holds or builds one through
        // getItem, and the override below also records the result in browserFragments.
        return (BrowserGridFragment) pagerAdapter.instantiateItem(pager, position);
    }

    /**
     * Shows the Recommended tab.
     *
     * @param animated Ignored.
     */
    public void showRecommended(final boolean animated) {
        // Selects index 1 on the tab bar, not on the pager directly.
        tabBar.setCurrentItem(1);
    }

    /**
     * @return {@code true} if the Recommended Tab is currently selected; {@code false} if not.
     */
    public boolean isRecommendedSelected() {
        // Reads the tab bar's selection rather than the pager's current item.
        return tabBar.getCurrentItem() == 1;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Classes
    /////////////////////////////////////////////////////////////////////////////////////////////

    public FrameLayout getDropZones() {
        return dropZones;
    }
    /**
     * Fixes the page count at 3 and the position-to-category order that getCurrentTab and the tab
     * getters rely on; any other position throws IndexOutOfBoundsException.
     */
    private static class BrowserTabFactory {
        public BrowserTabFactory() { }
        public int getCount() { return 3; }
        public BrowserGridFragment createBrowser(final int position) {
            final BrowserGridFragment fragment;
            switch (position) {
                case 0: fragment = BrowserGridFragment.newInstance(ProfileCategory.Favorites); break;
                case 1: fragment = BrowserGridFragment.newInstance(ProfileCategory.Recommended); break;
                case 2: fragment = BrowserGridFragment.newInstance(ProfileCategory.Likes); break;
                default: throw new IndexOutOfBoundsException("Unexpected position: " + position);
            }
            return fragment;
        }
    }
    /**
     * Builds pages from the factory and mirrors each live page into the host's browserFragments
     * array, so the host can reach pages by position.
     */
    private static class BrowserPagerAdapter extends FragmentStatePagerAdapter {
        private final BrowserTabFactory factory;
        private final BrowserGridFragment[] browsers;

        public BrowserPagerAdapter(final FragmentManager fm, final BrowserTabFactory factory, final BrowserGridFragment[] browsers) {
            super(fm);
            this.factory = factory;
            this.browsers = browsers;
        }

        @Override public int getCount() { return factory.getCount(); }

        @Override public Fragment getItem(final int position) { return factory.createBrowser(position); }

        @Override public CharSequence getPageTitle(final int position) { return super.getPageTitle(position); }

        @Override public Object instantiateItem(final ViewGroup container, final int position) {
            final BrowserGridFragment fragment = (BrowserGridFragment) super.instantiateItem(container, position);
            // The slot is written before returning, so the host's array points at the page the
            // pager is now using.
            browsers[position] = fragment;
            return fragment;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // The slot is cleared before the superclass removes the fragment, so the array never
            // keeps a page the pager has destroyed.
            browsers[position] = null;
            super.destroyItem(container, position, object);
        }
    }
}
