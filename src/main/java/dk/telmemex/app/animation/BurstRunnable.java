package dk.telmemex.app.animation;

import android.app.Activity;
import android.view.View;

/**
 * Deferred single burst for ConfettiAnimator.burstDelayed.
 */
final class BurstRunnable implements Runnable {
    private final Activity activity;
    private final View view;
    private final int count;

    private BurstRunnable(Activity activity, View view,int count) {
        this.activity = activity;
        this.view = view;
        this.count = count;
    }

    public static Runnable create(Activity activity, View view, int count) {
        return new BurstRunnable(activity, view,count);
    }

    @Override
    public void run() {
        // The third stored value goes on as the drawable resource id. Each burst has 2 or 3
        // particles.
        ConfettiAnimator.burst(activity,view,count,2,4);
    }
}
