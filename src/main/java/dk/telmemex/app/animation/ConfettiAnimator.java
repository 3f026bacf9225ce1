/*
 * Builds particle effects with ParticleSystem: burst fires one short emission from a view, and
 * burstDelayed and burstRandom stagger several such bursts through a Handler using BurstRunnable.
 * createConfetti returns a larger configured system without starting it. One shared Random picks
 * particle counts, rotation speeds and delays.
 */
package dk.telmemex.app.animation;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.a.a.ParticleSystem;

import java.util.Random;

public class ConfettiAnimator {
    private static final Random random = new Random();
    public static void burst(Activity activity, final View startView, int drawableResId,
                             int minParticles, int maxParticles) {
        // maxParticles is exclusive and must exceed minParticles, because Random.nextInt throws
        // for a bound of zero or less; 2 and 4 give 2 or 3.
        int particles = minParticles + random.nextInt(maxParticles-minParticles);

        new ParticleSystem(activity, particles, drawableResId, 500L)
                .setSpeedRange(0.03F, 0.15F)
                .setRotationSpeed(random.nextInt(200) - 100)
                .setScaleRange(0.3F, 1.1F)
                .setFadeOut(150L)
                .oneShot(startView, particles, new DecelerateInterpolator());
    }

    public static void burstRandom(Activity activity, final View startView, int drawableResId) {
        // Picks 3, 4 or 5 bursts.
        burstDelayed(activity, startView, drawableResId, random.nextInt(3)+3);
    }

    public static void burstDelayed(Activity activity, final View startView, int drawableResId, int times) {
        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one, normally the main thread.
        Handler handler = new Handler();
        for (int i = 0; i < times; i++) {
            // Each delay is i times a fresh 25–49 ms value, so bursts can land out of order: the
            // third may come at 98 ms and the fourth at 75 ms.
            handler.postDelayed(BurstRunnable.create(activity, startView, drawableResId),i * (25+random.nextInt(25)));
        }
    }

    public static ParticleSystem createConfetti(final ViewGroup parent, int drawableResId) {
        // Nothing is emitted here; the caller starts the returned system.
        return new ParticleSystem(parent, 100, ContextCompat.getDrawable(parent.getContext(),drawableResId), 2000L)
                .setSpeedRange(0.08F, 0.18F)
                .setRotationSpeed(random.nextInt(200) - 100)
                .setScaleRange(0.4F, 1.4F)
                .setFadeOut(2000L);
    }
}
