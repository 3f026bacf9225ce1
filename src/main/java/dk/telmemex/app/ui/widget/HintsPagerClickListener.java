package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Passes clicks to the hints callback of its page fragment.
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
        if (pager.listener != null) {
            pager.listener.onHintsChanged();
        }
    }
}
