/*
 * Runs once the favorites tab icon has been laid out in the Recommended grid. It sets up the
 * dropzones, and if the introduction overlay has not been shown, it shows one anchored on the
 * three dropzones. Any earlier overlay under the same tag is removed first, so only one is ever
 * attached.
 */
package dk.telmemex.app.ui.main.browser;

import android.support.v4.app.Fragment;
import android.view.ViewTreeObserver;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ui.main.IntroductionOverlayFragment;

final class IntroductionOverlayListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    public static ViewTreeObserver.OnGlobalLayoutListener create(BrowserGridFragment fragment) {
        return new IntroductionOverlayListener(fragment);
    }
    
    private final BrowserGridFragment fragment;
    
    private IntroductionOverlayListener(BrowserGridFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onGlobalLayout() {
        // Dropzone setup waits for layout, because positioning reads the tab and icon bounds.
        Dropzones.setup(fragment.dropzoneTargets, fragment);
        
        if (!App.getPreferences().isOverlayShown()) {
            Fragment previousOverlay = fragment.getActivity().getSupportFragmentManager().findFragmentByTag("IntroductionOverlayFragment");

            // An overlay left over from an earlier layout or recreation is removed before the new
            // one is added under the same tag.
            if (previousOverlay != null) {
                fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(previousOverlay).commit();
            }
            
            IntroductionOverlayFragment overlay = IntroductionOverlayFragment.newInstance();
            
            // The anchors follow the array order built in onCreateView: trash, favorites, likes.
            overlay.setAnchors(
				fragment.dropzoneTargets[0].onEnteredView,
				fragment.dropzoneTargets[1].onEnteredView,
				fragment.dropzoneTargets[2].onEnteredView);
            
            fragment.getCallback().showFragment(overlay, R.id.outer_main, true, "IntroductionOverlayFragment");
        }
    }
}
