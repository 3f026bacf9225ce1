package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Passes clicks to HintsViewPager.HintsPageFragment.onPagerClick together with its page fragment.
 */
final class HintsPagerClickListener implements View.OnClickListener {

	private final HintsViewPager.HintsPageFragment pager;

    private HintsPagerClickListener(HintsViewPager.HintsPageFragment pager) {
        this.pager = pager;
    }

    public static View.OnClickListener create(HintsViewPager.HintsPageFragment pager) {
        return new HintsPagerClickListener(pager);
    }

    @Override
    public void onClick(View v) {
        HintsViewPager.HintsPageFragment.onPagerClick(pager, v);
    }
}
