/*
 * A do-nothing ViewPager page change listener; subclasses override only the callbacks they need
 * and inherit empty bodies for the rest.
 */
package dk.telmemex.app.ui.widget;

import android.support.v4.view.ViewPager;

public class BlankPageListener implements ViewPager.OnPageChangeListener {
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* Blank */ }
    @Override public void onPageSelected(int position) { /* Blank */ }
    @Override public void onPageScrollStateChanged(int state) { /* Blank */ }
}
