package dk.telmemex.app.ui.main;

import android.view.View;

/**
 * Click handler for the overlay close button. Dismissing also records the introduction as shown.
 */
final class CloseClickListener implements View.OnClickListener {

    private final IntroductionOverlayFragment overlay;

    private CloseClickListener(IntroductionOverlayFragment overlay) {
        this.overlay = overlay;
    }

    public static View.OnClickListener create(IntroductionOverlayFragment overlay) {
        return new CloseClickListener(overlay);
    }

    @Override
    public void onClick(View v) {
        overlay.dismiss();
    }

}
