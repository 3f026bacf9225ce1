package dk.telmemex.app.ui.main;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stateless listener that reports every touch as handled, so one shared instance serves all views.
 */
final class ConsumeTouchListener implements View.OnTouchListener {

    private static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    private ConsumeTouchListener() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }
}
