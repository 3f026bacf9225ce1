/*
 * Hosts the chat screen's tabs in a ViewPager with a BrowserTabBar above it. There are four tabs:
 * three conversation lists filtered as Active, New and Charm, then a mail list. TabFactory decides
 * which fragment sits at each position, and TabPagerAdapter creates those fragments through it.
 * Tab clicks go through TabClickListener to the pager. The selected page is saved in the instance
 * state, and after the first layout GlobalLayoutListener pushes it back onto the tab bar. onResume
 * and reloadCurrent act only on the page currently shown in the pager.
 */
package dk.telmemex.app.ui.main.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dk.telmemex.app.R;
import dk.telmemex.app.conversation.Conversation.ConversationFilter;
import dk.telmemex.app.ui.main.MainFragment;
import dk.telmemex.app.ui.main.chat.conversations.ConversationListFragment;
import dk.telmemex.app.ui.main.chat.mail.MailListFragment;
import dk.telmemex.app.ui.widget.BrowserTabBar;
import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.ViewUtils;

public class ChatHostFragment extends MainFragment {

    /**
     * Package-visible because TabClickListener and GlobalLayoutListener read pager and tabBar
     * directly. Both are null until onCreateView has run.
     */
    ViewPager pager;
    BrowserTabBar tabBar;

    private TabPagerAdapter tabAdapter;

    private static final String STATE_SELECTED_TAB = "ChatHostFragment.stateSelectedTab";
    /**
     * Holds the live screen for each page. The adapter writes each entry when its page is
     * instantiated and sets it back to null when the page is destroyed.
     */
    private ChatBaseScreen[] fragments;

    public static ChatHostFragment newInstance() {
        return new ChatHostFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.chat_host_fragment, container, false);
        TabFactory tabFactory = new TabFactory();
        // The array is sized from the same TabFactory count the adapter reports, so every pager
        // position has a slot.
        fragments = new ChatBaseScreen[tabFactory.getCount()];
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), tabFactory, fragments);
        pager = (ViewPager) view.findViewById(R.id.chat_host_fragment_pager);
        pager.setAdapter(tabAdapter);
        /*
         * Keeps every tab loaded while it is off screen.
         */
        pager.setOffscreenPageLimit(tabAdapter.getCount());
        tabBar = (BrowserTabBar) view.findViewById(R.id.chat_host_fragment_tabbar);
        tabBar.setOnTabClickListener(TabClickListener.create(this));

        // Without saved state, for example on first creation, the first tab (position 0, Active)
        // is selected.
        int selectedPage = BundleUtils.getIntOr(savedInstanceState, STATE_SELECTED_TAB, 0);
        // The tab bar is selected only after a global layout, with the page read from saved state.
        ViewUtils.onGlobalLayoutOnce(tabBar, GlobalLayoutListener.create(this, selectedPage));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's current position, which onCreateView reads back to restore the tab bar
        // selection.
        outState.putInt(STATE_SELECTED_TAB, pager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        // In ConversationListFragment, reloadIfStale reloads from the server when the list is
        // empty, was never loaded or is older than its cache time.
        ChatBaseScreen currentScreen = currentFragment();
        // Only the visible tab is checked here; the conversation tabs also reload when their tab
        // is clicked.
        currentScreen.reloadIfStale();
    }

    public void reloadCurrent() {
        // Requires onCreateView to have run, because currentFragment reads the pager and the
        // adapter set there.
        currentFragment().redraw();
    }

    public ChatBaseScreen currentFragment() {
        int currentPage = pager.getCurrentItem();
        return fragmentAt(currentPage);
    }

    ChatBaseScreen fragmentAt(int page) {
        // FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for that
        // page, or creates one through getItem. Since the offscreen limit equals the page count,
        // pages normally stay instantiated and the same instance comes back.
        return ((ChatBaseScreen) tabAdapter.instantiateItem(pager, page));
    }

    private static class TabFactory {
        public int getCount() {
            // Must match the cases in createFragment; any position from this count upward throws
            // there.
            return 4;
        }

        public ChatBaseScreen createFragment(int position) {
            // Maps a pager position to a new screen. For example, position 2 gives a
            // ConversationListFragment filtered by Charm, and position 3 gives the mail list.
            switch (position) {
                case 0:
                    return ConversationListFragment.newInstance(ConversationFilter.Active);
                case 1:
                    return ConversationListFragment.newInstance(ConversationFilter.New);
                case 2:
                    return ConversationListFragment.newInstance(ConversationFilter.Charm);
                case 3:
                    return MailListFragment.newInstance();
                default:
                    throw new IndexOutOfBoundsException("Unexpected position: " + position);
            }
        }
    }

    private static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final TabFactory tabFactory;
        private final ChatBaseScreen[] fragments;

        public TabPagerAdapter(FragmentManager fm, TabFactory tabFactory, ChatBaseScreen[] fragments) {
            super(fm);
            this.tabFactory = tabFactory;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return tabFactory.getCount();
        }

        @Override
        public Fragment getItem(int position) {
            return tabFactory.createFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ChatBaseScreen fragment = (ChatBaseScreen) super.instantiateItem(container, position);
            // Records the fragment under its position, whether it was created now or was already
            // held, so the array mirrors what the pager has.
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the slot before the superclass removes the fragment, so the array never
            // points at a destroyed page.
            fragments[position] = null;
            super.destroyItem(container, position, object);
        }
    }
}
