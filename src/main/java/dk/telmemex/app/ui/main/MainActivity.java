package dk.telmemex.app.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.IncognitoManager;
import dk.telmemex.app.manager.MailManager;
import dk.telmemex.app.manager.ProfileVisitsManager;
import dk.telmemex.app.model.ProfileVisit;
import dk.telmemex.app.conversation.ConversationsManager;
import dk.telmemex.app.notification.PushRegisterHandler;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.ui.BaseFragment;
import dk.telmemex.app.ui.IncognitoSessionNotifier;
import dk.telmemex.app.ui.main.browser.BrowserHostFragment;
import dk.telmemex.app.ui.main.chat.ChatHostFragment;
import dk.telmemex.app.ui.main.profile.ProfileFragment;
import dk.telmemex.app.ui.widget.IncognitoIndicatorView;
import dk.telmemex.app.ui.widget.NonSwipeableViewPager;

import java.util.List;

/**
 * Hosts the three main tabs in a pager: browser, chat and profile. Positions 0, 1 and 2 are
 * hard-coded throughout this class and must match TabFactory.
 */
public class MainActivity extends BaseActivity implements MainNavigator {
    private final Handler callbackHandler = new Handler();
    private IncognitoIndicatorView incognitoIndicator;
    private NonSwipeableViewPager pager;
    private MainPagerAdapter pagerAdapter;
    private BaseFragment currentFragment;
    private TabLayout tabLayout;
    private long lastPausedTime = 0L;
    private MainFragment[] fragments;
    private ConversationsManager conversationsManager;
    private IncognitoManager incognitoManager;
    private MailManager mailManager;
    private IncognitoManager.IncognitoListener incognitoListener;
    private ProfileVisitsManager.ProfileVisitsListener visitsListener;
    private ProfileVisitsManager profileVisitsManager;

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The registry builds each manager on first use, so the fields below refer to running
        // instances.
        App.getSession().getManager();
        profileVisitsManager = App.getSession().getManager().getProfileVisits();
        conversationsManager = App.getSession().getManager().getConversations();
        incognitoManager = App.getSession().getManager().getIncognitoManager();
        mailManager = App.getSession().getManager().getMailManager();
        incognitoListener = new IncognitoSessionNotifier(this, this);

        // On an Updated visits state, the profile badge is shown unless the profile page (2) is
        // already current. In that case the badge is cleared and the visits acknowledged instead.
        visitsListener = new ProfileVisitsManager.ProfileVisitsListenerAdapter() {
            @Override
            public void onVisitsAvailable(List<ProfileVisit> list, VisitsState state) {
                handleUpdate(state);
            }

            @Override
            public void onVisitsStateChanged(VisitsState state) {
                handleUpdate(state);
            }

            private void handleUpdate(VisitsState state) {
                if (state == VisitsState.Updated) {
                    if (pager.getCurrentItem() != 2) {
                        showProfile();
                    } else {
                        hideProfileTab();
                    }
                }
            }
        };

        // Only on a fresh start, not when the activity is restored
        if (savedInstanceState == null) {
            PushRegisterHandler.register();
        }

        // With a null callback the first conversations load runs with no completion handling here.
        conversationsManager.loadMore(null);
    }

    @Override
    protected void inflateContent(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        layoutInflater.inflate(R.layout.main_activity, parent);
        incognitoIndicator = (IncognitoIndicatorView) findViewById(R.id.main_activity_incognito_indicator_view);
        incognitoIndicator.setVisibility(View.GONE);
        TabFactory tabFactory = new TabFactory();
        fragments = new MainFragment[tabFactory.getTabCount()];
        tabLayout = (TabLayout) findViewById(R.id.main_activity_tablayout);
        for (int i = 0; i < tabFactory.getTabCount(); i++) {
            tabLayout.addTab(tabFactory.createTab(tabLayout, i));
        }

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabFactory, fragments);
        pager = (NonSwipeableViewPager) findViewById(R.id.main_activity_pager);
        pager.setAdapter(pagerAdapter);
        // The limit equals the page count (3), so every page stays alive while switching tabs and
        // instantiateItem hands back existing fragments.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Keeps the tab strip in step with page changes made in code, such as those from
        // onBackPressed and onLoadingChanged.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                pager.setCurrentItem(position);

                // Returns the fragment already attached at this position when one exists, rather
                // than building a new one.
                currentFragment = (BaseFragment) pagerAdapter.instantiateItem(pager, position);
                switch (position) {
                    case 1:
                        // Selecting chat recomputes its unread badge and reloads the visible chat
                        // page.
                        showChatTab();
                        if (currentFragment instanceof ChatHostFragment) {
                            ((ChatHostFragment) currentFragment).reloadCurrent();
                        }
                        break;
                    case 2:
                        // Opening the profile tab clears its badge and acknowledges the visits.
                        hideProfileTab();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // The first tab added is selected before this listener exists, so currentFragment
                // stays null until a real selection. Reselecting then runs the selection logic
                // once.
                if (currentFragment == null) {
                    this.onTabSelected(tab);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        incognitoManager.addListener(incognitoListener, callbackHandler);
        incognitoManager.addListener(incognitoIndicator, callbackHandler);
        profileVisitsManager.addListener(visitsListener, callbackHandler);

        // Refreshes recommendations only after a pause of more than an hour, e.g. paused at T and
        // resumed after T + 3,600,000 ms. A value of 0 means the activity was never paused.
        if (lastPausedTime != 0 && lastPausedTime + DateUtils.HOUR_IN_MILLIS < System.currentTimeMillis()) {
            showBrowserFragment();
        }
    }

    @Override
    protected void onPause() {
        incognitoManager.removeListener(incognitoListener);
        incognitoManager.removeListener(incognitoIndicator);
        profileVisitsManager.removeListener(visitsListener);
        // Taken on every pause for the one-hour check in onResume.
        lastPausedTime = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back order: pop the fragment back stack, then step one tab left, then switch the browser
        // to its recommended view. Only after that is the activity left.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else if (!getBrowserFragment().isRecommendedSelected()) {
            getBrowserFragment().showRecommended(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showBrowserFragment() {
        getBrowserFragment().refreshRecommended();
    }

    public BrowserHostFragment getBrowserFragment() {
        // Position 0 is always a BrowserHostFragment, so this cast depends on
        // TabFactory.createFragment.
        return (BrowserHostFragment) pagerAdapter.instantiateItem(pager, 0);
    }

    private ChatHostFragment getChatFragment() {
        return (ChatHostFragment) pagerAdapter.instantiateItem(pager, 1);
    }

    /**
     * Jumps to the browser tab outside its recommended view. loading decides whether the page
     * change is smooth-scrolled.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        getBrowserFragment().showRecommended(false);
        pager.setCurrentItem(0, loading);
    }

    public void showChatDelayed() {
        getChatFragment().reloadCurrent();
        // The badge is recomputed 1000 ms after the reload call, posted on the tab layout's
        // message queue.
        tabLayout.postDelayed(ShowChatRunnable.create(this), 1000);
    }

    @Override
    public void showChatTab() {
        // The chat badge shows while either conversations or mail report unread items.
        if (conversationsManager.hasUnread() || mailManager.hasUnread()) {
            setTabActive(1, true);
        } else {
            setTabActive(1, false);
        }
    }

    public void showProfile() {
        setTabActive(2, true);
    }

    /**
     * Clearing the profile badge also acknowledges the visits in the manager.
     */
    public void hideProfileTab() {
        setTabActive(2, false);
        profileVisitsManager.acknowledge();
    }

    private void setTabActive(int tabPosition, boolean active) {
        TabItemView tab = getTabView(tabPosition);
        tab.setIndicatorVisible(active);
    }

    private TabItemView getTabView(int tabPosition) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        return tabViewOf(tab);
    }

    private TabItemView tabViewOf(TabLayout.Tab tab) {
        // Tabs built by TabFactory always carry a TabItemView custom view, which this cast relies
        // on.
        return (TabItemView) tab.getCustomView();
    }

    /**
     * Builds tabs and fragments for positions 0 to 2. Any other position throws
     * IndexOutOfBoundsException.
     */
    private static class TabFactory {
        public int getTabCount() {
            return 3;
        }

        public TabLayout.Tab createTab(TabLayout tabs, int position) {
            int accentColor;
            // Male users get the male accent. Every other gender value falls through to the female
            // accent.
            switch (App.getSession().getAccount().getGender()) {
                case Male:
                    accentColor = R.color.main_tab_tint_accent_male;
                    break;
                default:
                    accentColor = R.color.main_tab_tint_accent_female;
                    break;
            }
            TabItemView tab = new TabItemView(tabs.getContext());
            tab.setIconTint(accentColor);

            switch (position) {
                case 0:
                    tab.setIcon(R.drawable.ic_home);
                    break;
                case 1:
                    tab.setIcon(R.drawable.ic_chat);
                    break;
                case 2:
                    tab.setIcon(R.drawable.ic_profile);
                    break;
                default:
                    throw new IndexOutOfBoundsException("Unexpected position: " + position);
            }

            TabLayout.Tab result = tabs.newTab();
            result.setCustomView(tab);
            return result;
        }

        public MainFragment createFragment(int position) {
            MainFragment result;
            switch (position) {
                case 0:
                    result = BrowserHostFragment.newInstance();
                    break;
                case 1:
                    result = ChatHostFragment.newInstance();
                    break;
                case 2:
                    result = ProfileFragment.newInstance();
                    break;
                default:
                    throw new IndexOutOfBoundsException("Unexpected Fragment position: " + position);
            }
            return result;
        }
    }

    /**
     * Instances are recorded in the shared fragments array when instantiated and cleared on
     * destroy, so an entry is null while its page is not alive.
     */
    private static class MainPagerAdapter extends FragmentStatePagerAdapter {
        private final TabFactory tabFactory;
        private final MainFragment[] fragments;

        public MainPagerAdapter(FragmentManager fm, TabFactory tabFactory, MainFragment[] fragments) {
            super(fm);
            this.tabFactory = tabFactory;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return tabFactory.getTabCount();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no existing or restored fragment is found for the position, and
            // returns a new instance each time.
            return tabFactory.createFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MainFragment frag = (MainFragment) super.instantiateItem(container, position);
            fragments[position] = frag;
            return frag;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments[position] = null;
            super.destroyItem(container, position, object);
        }
    }
}
