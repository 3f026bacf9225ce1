/*
 * Runnable that fires one small confetti burst from a view when run. It keeps the activity, view
 * and drawable so ConfettiAnimator.burstDelayed can post several bursts to a Handler.
 */
package dk.telmemex.app.animation;

import android.app.Activity;
import android.view.View;

final class BurstRunnable implements Runnable {
    private final Activity activity;
    private final View view;
    private final int drawableResId;

    private BurstRunnable(Activity activity, View view,int drawableResId) {
        this.activity = activity;
        this.view = view;
        this.drawableResId = drawableResId;
    }

    /**
     * Each call builds a new runnable, so bursts posted together never share one instance.
     */
    public static Runnable create(Activity activity, View view, int drawableResId) {
        return new BurstRunnable(activity, view,drawableResId);
    }

    @Override
    public void run() {
        // Each burst has 2 or 3 particles.
        ConfettiAnimator.burst(activity,view,drawableResId,2,4);
    }
}
