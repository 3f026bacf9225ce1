/*
 * Row of BrowserTab children with an indicator that slides to mark the selected tab. initView
 * inflates a layout named by a styled attribute, collects each child of the tab container as a tab
 * and routes each tab's click and long click back by index. A click selects the tab, which moves
 * the indicator over it by screen-coordinate arithmetic and updates each tab's selected state, and
 * then notifies the click listener. currentItem holds the selected index and stays at noTab until
 * the first selection.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dk.telmemex.app.AppStyleables;
import dk.telmemex.app.R;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.util.ViewUtils;

public class BrowserTabBar extends FrameLayout
{
    /**
     * Marks "nothing selected yet"; animateIndicator treats it as a first selection with no slide.
     */
    private final int noTab = -1;
    private BrowserTab[] tabs;
    private View indicatorView;
    private ViewGroup tabContainer;
    private TabClickListener tabClickListener;
    private TabLongClickListener tabLongClickListener;
    private int currentItem = noTab;
    private long animDurationFast;
    private long animDurationFaster;

    public interface TabClickListener {
        void onTabClick(BrowserTab tab, int position);
    }

    public interface TabLongClickListener {
        boolean onTabLongClick(BrowserTab tab, int position);
    }

    public BrowserTabBar(Context context) {
        super(context);
        initView(context, null);
    }

    public BrowserTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BrowserTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BrowserTabBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        // Both durations are read once, in milliseconds, from integer resources.
        animDurationFaster = context.getResources().getInteger(R.integer.animation_duration_faster);
        animDurationFast = context.getResources().getInteger(R.integer.animation_duration_fast);

        int layoutId = 0;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.StyleableAttrs.BrowserTabBar);

        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    layoutId = typedArray.getResourceId(attr, 0);
                    break;
                default:
                    Logger.debug("BrowserTabBar", "Unknown attribute: " + attr);
            }
        }

        typedArray.recycle();

        View inflated = LayoutInflater.from(context).inflate(layoutId, this);

        indicatorView = inflated.findViewById(R.id.browser_tab_bar_indicator);
        tabContainer = inflated.findViewById(R.id.browser_tab_bar_tab_container);

        ViewUtils.setClipDisabledForParents(tabContainer, false);

        // Each child of the container is cast to BrowserTab, so it must hold only tabs, and tabs
        // are indexed in child order.
        int N_tabs = tabContainer.getChildCount();
        tabs = new BrowserTab[N_tabs];
        for (int i = 0; i < N_tabs; i++) {
            BrowserTab tab = (BrowserTab) tabContainer.getChildAt(i);
            ViewUtils.setClickableRecursive(tab, false);
            tab.setSelected(false);
            // Copied to a final local so each lambda keeps its own position.
            final int index = i;
            // setOnClickListener also makes the tab clickable, so taps on it reach this lambda.
            tab.setOnClickListener(v -> selectTab(index));
            tab.setOnLongClickListener(v -> longClickTab(index));
            tabs[i] = tab;
        }
    }

    public void setOnTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setOnTabLongClickListener(TabLongClickListener tabLongClickListener) {
        this.tabLongClickListener = tabLongClickListener;
    }

    /**
     * Selection happens before the listener runs, so getCurrentItem already returns the new index
     * inside onTabClick.
     */
    protected void selectTab(int tabIndex) {
        setSelected(tabIndex);

        if (tabClickListener != null) {
            tabClickListener.onTabClick(tabs[tabIndex], tabIndex);
        }
    }

    /**
     * Without a listener this returns false and the long press is left unconsumed.
     */
    protected boolean longClickTab(int tabIndex) {
        boolean result = false;

        if (tabLongClickListener != null) {
            result = tabLongClickListener.onTabLongClick(tabs[tabIndex], tabIndex);
        }

        return result;
    }

    public int getTabCount() {
        return tabs == null ? 0 : tabs.length;
    }

    public BrowserTab getTab(int index) {
        return tabs[index];
    }

    public View getIndicatorView() {
        return indicatorView;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Goes through the tab's click path, so the indicator moves and the click listener fires just
     * as on a user tap. An index outside 0 to getTabCount() - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setCurrentItem(int tabIndex) {
        tabs[tabIndex].callOnClick();
    }

    private void setSelected(int tabIndex) {
        boolean animated = true;
        animateIndicator(tabIndex, animated);
    }

    /**
     * Every position here comes from getLocationOnScreen, so the views must already be laid out
     * for the offsets to hold.
     */
    private void animateIndicator(int tabIndex, boolean animated) {
        View v = (View) indicatorView.getParent();
        int[] coords = new int[2];
        v.getLocationOnScreen(coords);
        // Negated so that adding it turns a screen coordinate into one relative to the indicator's
        // parent.
        int indicatorParent_X = -coords[0];
        int indicatorParent_Y = -coords[1];

        v = tabContainer;
        coords = new int[2];
        v.getLocationOnScreen(coords);
        int tabContainer_X = -coords[0];
        int tabContainer_Y = -coords[1];

        v = tabs[tabIndex];
        coords = new int[2];
        v.getLocationOnScreen(coords);
        int selectedTab_screen_X = coords[0];
        int selectedTab_screen_Y = coords[1];

        int selectedTab_container_X = selectedTab_screen_X + tabContainer_X;
        int selectedTab_container_Y = selectedTab_screen_Y + tabContainer_Y;

        int selectedTab_Width = v.getWidth();
        int selectedTab_Height = v.getHeight();

        int previousTabIndex;
        // On the first selection, or when not animated, the previous tab is taken to be the
        // selected one, so the slide covers zero distance.
        if (currentItem == noTab || ! animated) {
            currentItem = tabIndex;
        }

        previousTabIndex = currentItem;

        v = tabs[previousTabIndex];
        coords = new int[2];
        v.getLocationOnScreen(coords);
        int previousTab_screen_X = coords[0];
        int previousTab_screen_Y = coords[1];

        int previousTab_container_X = previousTab_screen_X + tabContainer_X;

        int previousTab_Width = v.getWidth();
        int previousTab_Height = v.getHeight();

        int previousTab_container_Y = previousTab_screen_Y + tabContainer_Y;

        int dX = selectedTab_screen_X - previousTab_screen_X;
        int dY = selectedTab_screen_Y - previousTab_screen_Y;
        int dWidth = selectedTab_Width - previousTab_Width;
        int dHeight = selectedTab_Height - previousTab_Height;
        float dScaleY = (float) selectedTab_Height / (float) previousTab_Height;
        float dScaleX = (float) selectedTab_Width / (float) previousTab_Width;

        coords = new int[2];
        indicatorView.getLocationOnScreen(coords);
        int indicatorView_pre_X = coords[0];
        int indicatorView_pre_Y = coords[1];

        int indicatorView_absoluteSCreen_pre_X = indicatorView_pre_X + indicatorParent_X;
        int indicatorView_absoluteSCreen_pre_Y = indicatorView_pre_Y + indicatorParent_Y;

        int indOldWidth = indicatorView.getWidth();
        int indOldHeight = indicatorView.getHeight();

        LinearLayout.LayoutParams indLpOld = (LinearLayout.LayoutParams) tabs[tabIndex].getLayoutParams();

        // The indicator takes the selected tab's size. The new FrameLayout params carry no
        // margins, so its laid-out spot is the parent's top-left corner.
        final FrameLayout.LayoutParams indLpNew = new FrameLayout.LayoutParams(selectedTab_Width, selectedTab_Height);

        indicatorView.setLayoutParams(indLpNew);

        // TranslateAnimation deltas are measured from that spot, so parent-relative tab positions
        // work directly. For example, a parent at screen x 20 with the previous tab at 120 and the
        // selected tab at 300 slides the indicator from x 100 to 280.
        Animation animFromOld = new TranslateAnimation(previousTab_screen_X + indicatorParent_X,
                selectedTab_screen_X + indicatorParent_X,
                previousTab_screen_Y + indicatorParent_Y,
                selectedTab_screen_Y + indicatorParent_Y);
        animFromOld.setDuration(animDurationFaster);

        Animation animGrow = new ScaleAnimation(1f, dScaleX, 1f, dScaleY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animGrow.setDuration(animDurationFast);

        // fillAfter keeps the indicator drawn at the end of the slide once the animation finishes,
        // while its laid-out position stays at the corner.
        AnimationSet set = new AnimationSet(true);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        set.addAnimation(animFromOld);
        set.setInterpolator(new DecelerateInterpolator());

        indicatorView.startAnimation(set);


        // Stored only after the previous position was read. Each tab is then marked, so exactly
        // one carries the selected state.
        currentItem = tabIndex;

        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == currentItem);
        }
    }
}
