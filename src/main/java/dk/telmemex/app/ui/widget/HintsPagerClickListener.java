/*
 * Click listener for a hints page. It reads the fragment's listener at click time, so a listener
 * set or cleared after creation still takes effect.
 */
package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Passes clicks to the hints callback of its page fragment.
 */
final class HintsPagerClickListener implements View.OnClickListener {

	private final HintsViewPager.HintsPageFragment fragment;

    private HintsPagerClickListener(HintsViewPager.HintsPageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HintsViewPager.HintsPageFragment fragment) {
        return new HintsPagerClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // With a null listener the click does nothing.
        if (fragment.listener != null) {
            fragment.listener.onHintsChanged();
        }
    }
}
