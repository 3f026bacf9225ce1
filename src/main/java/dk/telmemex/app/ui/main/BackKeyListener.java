package dk.telmemex.app.ui.main;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {

    private final IntroductionOverlayFragment overlay;

    private BackKeyListener(IntroductionOverlayFragment overlay) {
        this.overlay = overlay;
    }

    public static View.OnKeyListener create(IntroductionOverlayFragment overlay) {
        return new BackKeyListener(overlay);
    }

    /**
     * Back dismisses the overlay and consumes the event. Other keys return false and pass on.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            overlay.dismiss();
            return true;
        }
    }
}
