/*
 * A compound view that pages through hint cards, each with a title, a description and an optional
 * close button. initView inflates a ViewPager and a ViewPagerIndicator, reads the titles,
 * descriptions and close-button flag from XML, and then calls setupPager. setupPager builds a
 * HintsPagerAdapter of HintsPageFragment pages in the hosting AppCompatActivity's support fragment
 * manager. The view itself is the HintsCallback handed to every page, so a close click reaches
 * onHintsChanged and fades the whole view out. setupPager can be called again later, and then only
 * refreshes the adapter it already has.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telmemex.app.AppStyleables;
import dk.telmemex.app.R;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.util.DimenUtils;
import dk.telmemex.app.util.ViewUtils;
import dk.telmemex.app.ui.widget.viewpagerindicator.ViewPagerIndicator;

public class HintsViewPager extends RelativeLayout implements HintsCallback {

    /**
     * Null here is distinct from an empty array: checkContentSet treats null as an absent
     * attribute.
     */
    private CharSequence titles[] = null;
    private CharSequence descriptions[] = null;

    private ViewPagerIndicator indicator;
    private ViewPager pager;

    private boolean closeButtonEnabled;

    /**
     * Set the first time the enter animation runs, so later setupPager calls never replay it on
     * the same view.
     */
    private boolean animated;

    public HintsViewPager(Context context) {
        super(context);
        initView(context, null);
    }

    public HintsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HintsViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Toggles by visibility. A GONE view fades in over 300 ms, while a visible or invisible one
     * fades out over 300 ms and ends GONE, so a close click from a shown page hides the view.
     */
    @Override
    public void onHintsChanged() {
        if (getVisibility() == View.GONE) {
            ViewAnimator.fadeIn(this, 300L);
        } else {
            ViewAnimator.fadeOut(this, 300L, View.GONE);
        }
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void setupPager() {

        // checkContentSet returns false when neither array is set, as with the one-argument
        // constructor, and throws when only one of them is.
        if (!checkContentSet()) return;

        // Without an AppCompatActivity in the context chain, the pager stays empty and no error is
        // raised.
        AppCompatActivity activity = getHostingActivity();
        if (activity == null) return;

        // A repeat call keeps the existing adapter and only calls notifyDataSetChanged. Because
        // the adapter answers POSITION_NONE for every page, this rebuilds all pages.
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
            return;
        } else {
            HintsPagerAdapter adapter = new HintsPagerAdapter(activity.getSupportFragmentManager(), this, titles, descriptions, closeButtonEnabled);

            pager.setAdapter(adapter);
            // An offscreen limit equal to the page count keeps every page's fragment alive. With
            // clipChildren off, neighbouring pages stay drawn beside the narrower pager, 15 dp
            // apart.
            pager.setOffscreenPageLimit(titles.length);
            pager.setPageMargin(DimenUtils.dpToPx(15.0F, getContext()));
            pager.setClipChildren(false);

            int pagerWidth = ViewUtils.getScreenWidthPercent(activity, 80f);
            // The cast requires the pager's parent in hints_view_pager to be a FrameLayout; any
            // other parent throws ClassCastException here.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pager.getLayoutParams();
            layoutParams.width = pagerWidth;
            pager.setLayoutParams(layoutParams);

            indicator.setViewPager(pager);
            pager.setCurrentItem(0, false);
            // The indicator's listener is called directly for page 0, so it shows the first page
            // as selected right after setup without waiting for a page change.
            indicator.pageChangeListener.onPageSelected(0);

            if (!animated) {
                animated = true;
                Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hints_view_pager_enter);
                // OvershootInterpolator with tension 3 makes the entry run past its end and spring
                // back.
                enterAnimation.setInterpolator(new OvershootInterpolator(3f));
                pager.startAnimation(enterAnimation);
            }
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.hints_view_pager, this, true);
        pager = v.findViewById(R.id.view_pager_internal);
        indicator = v.findViewById(R.id.view_pager_indicator_internal);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyleables.StyleableAttrs.HintsViewPager);

        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);

            // Styleable positions: 0 is titles, 1 is descriptions, 2 is the close-button flag.
            // Setting only one of the arrays in XML makes setupPager throw from the constructor.
            switch (attr) {
                case 0:
                    titles = typedArray.getTextArray(attr);
                    break;
                case 1:
                    descriptions = typedArray.getTextArray(attr);
                    break;
                case 2:
                    closeButtonEnabled = typedArray.getBoolean(attr, false);
                    break;

            }
        }

        typedArray.recycle();

        setupPager();
    }

    private boolean checkContentSet() {
        if (titles == null && descriptions == null) return false;
        if (titles == null || descriptions == null) {
            throw new RuntimeException("Either titles or descriptions are not set");
        }
        return true;
    }

    private AppCompatActivity getHostingActivity() {
        Context context = getContext();
        // Walks the ContextWrapper chain through getBaseContext until it meets an
        // AppCompatActivity. A context that is not a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class HintsPageFragment extends Fragment {

        /**
         * Not stored in the arguments, so it holds only what setListener last gave. While it is
         * null, the close button does nothing.
         */
        HintsCallback listener;

        public static HintsPageFragment newInstance(CharSequence title, CharSequence description, boolean closeButtonEnabled) {

            Bundle args = new Bundle();
            // Titles and descriptions are stored as plain strings, so any span styling in the
            // CharSequence is dropped.
            args.putString("TITLE_EXTRA", title.toString());
            args.putString("DESCRIPTION_EXTRA", description.toString());
            args.putBoolean("CLOSE_BUTTON_ENABLED_EXTRA", closeButtonEnabled);

            HintsPageFragment fragment = new HintsPageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.hints_view_pager_element, container, false);

            String title = getArguments().getString("TITLE_EXTRA");
            String description = getArguments().getString("DESCRIPTION_EXTRA");
            boolean closeButtonEnabled = getArguments().getBoolean("CLOSE_BUTTON_ENABLED_EXTRA");

            TextView titleView = v.findViewById(R.id.title_internal);
            TextView descriptionView = v.findViewById(R.id.description_internal);
            View closeButton = v.findViewById(R.id.close_hints_internal);
            if (closeButtonEnabled) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onHintsChanged();
                    }
                });
            } else {
                closeButton.setVisibility(View.GONE);
            }

            titleView.setText(title);
            descriptionView.setText(description);

            return v;
        }

        public void setListener(HintsCallback listener) {
            this.listener = listener;
        }
    }

    private static class HintsPagerAdapter extends FragmentStatePagerAdapter {

        private final HintsCallback listener;
        private CharSequence titles[];
        private CharSequence descriptions[];
        private boolean closeButtonEnabled;

        private HintsPagerAdapter(FragmentManager fm, HintsCallback listener, CharSequence[] titles, CharSequence descriptions[], boolean closeButtonEnabled) {
            super(fm);
            this.listener = listener;
            // Unequal array lengths throw here. The exception leaves setupPager, and so leaves the
            // constructor when setupPager is reached from initView.
            if (titles.length != descriptions.length) {
                throw new IndexOutOfBoundsException("Size of the two arrays have to be equal");
            }

            this.titles = titles;
            this.descriptions = descriptions;
            this.closeButtonEnabled = closeButtonEnabled;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            HintsPageFragment fragment = HintsPageFragment.newInstance(titles[position], descriptions[position], closeButtonEnabled);
            fragment.setListener(listener);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
