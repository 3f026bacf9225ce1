/*
 * Static helpers that run ViewPropertyAnimator animations on a view (fades, a bounce-in and a
 * shrink) plus a touch listener that plays a pressed scale effect. Every fade overload funnels
 * into one of two fadeTo methods: the four-argument one makes the view visible first and gives the
 * caller's listener straight to the animator, and the five-argument one sets a chosen visibility
 * when the animation ends. Each animation first cancels the view's running property animation, so
 * a new call replaces the old one instead of queueing behind it.
 */
package dk.telmemex.app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import dk.telmemex.app.R;

public class ViewAnimator {
    public static void fadeIn(View target) {
        // The default duration is the platform's short animation time from config_shortAnimTime.
        fadeIn(target, target.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime), null);
    }
    public static void fadeIn(final View target, long durationMillis) {
        fadeIn(target,durationMillis,null);
    }
    public static void fadeIn(final View target, long durationMillis,
                              AnimatorListenerAdapter listener) {
        fadeTo(target, 1.0f, durationMillis,listener);
    }

    public static void fadeTo(View target, float alpha, long durationMillis,
                              AnimatorListenerAdapter listener) {
        target.animate().cancel();
        if (target.getVisibility() != View.VISIBLE) {
            target.setVisibility(View.VISIBLE);
        }
        // No interpolator is set, so the fade uses whatever the view's animator last used, such as
        // the OvershootInterpolator left by bounceIn.
        target.animate().alpha(alpha).setDuration(durationMillis).setListener(listener).start();
    }

    public static void fadeTo(View target, float alpha, long durationMillis) {
        // Unlike the four-argument fadeTo, this does not make the view visible at the start; it
        // only sets VISIBLE when the animation ends.
        fadeTo(target, alpha, durationMillis, View.VISIBLE, null);
    }

    public static void fadeOut(final View target) {
        // Fade-outs default to leaving the view VISIBLE at alpha 0, so it stays in layout and
        // still receives touches; pass INVISIBLE or GONE to hide it.
        fadeOut(target, target.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime), View.VISIBLE,null);
    }
    public static void fadeOut(final View target, AnimatorListenerAdapter listener) {
        fadeOut(target, target.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime), View.VISIBLE,listener);
    }
    public static void fadeOut(final View target, long durationMillis) {
        fadeOut(target, durationMillis, View.VISIBLE,null);
    }
    public static void fadeOut(final View target, int visibility) {
        fadeOut(target, target.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime), visibility,null);
    }
    public static void fadeOut(final View target, long durationMillis, int visibility) {
        fadeOut(target, durationMillis, visibility,null);
    }
    public static void fadeOut(final View target, long durationMillis, int visibility,
                               AnimatorListenerAdapter listener) {
        fadeTo(target, 0.0f, durationMillis, visibility,listener);
    }
    public static void fadeTo(final View target, float alpha, long durationMillis,
                              final int visibility, final AnimatorListenerAdapter listener) {
        target.animate().cancel();
        // The wrapper forwards every callback to the optional listener and applies the target
        // visibility in onAnimationEnd before the caller's onAnimationEnd, so that listener
        // already sees the final visibility.
        target.animate().alpha(alpha).setDuration(durationMillis).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener!= null) listener.onAnimationStart(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                target.setVisibility(visibility);
                if (listener!= null) listener.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (listener!= null) listener.onAnimationCancel(animator);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (listener!= null) listener.onAnimationRepeat(animator);
            }
        }).start();
    }
    public static void bounceIn(final View target) {
        bounceIn(target, target.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public static void bounceIn(final View target, long durationMillis) {
        target.animate().cancel();
        target.setVisibility(View.VISIBLE);
        // The view starts transparent at 30% size, and the overshoot interpolator grows it
        // slightly past full size before it settles at 1.
        target.setAlpha(0f);
        target.setScaleX(0.3f);
        target.setScaleY(0.3f);
        target.animate()
                .setDuration(durationMillis)
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .setListener(null)
                .start();

    }

    public static void shrink(View target) {
        shrink(target, target.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public static void shrink(final View target, long durationMillis) {
        if(target.getVisibility() != View.VISIBLE) return;

        target.animate().cancel();
        target.setVisibility(View.VISIBLE);
        // The view is scaled to zero, but its visibility and alpha are left unchanged, so it stays
        // VISIBLE and in layout.
        target.animate()
                .setDuration(durationMillis)
                .scaleX(0f)
                .scaleY(0f)
                .setInterpolator(new AnticipateInterpolator())
                .setListener(null)
                .start();
    }

    public static void addPressEffect(final View target) {
        target.setOnTouchListener(new View.OnTouchListener() {
            private boolean inside = true;
            private Rect bounds;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        inside = true;
                        // Bounds are in parent coordinates, taken from the view's position at the
                        // moment of the press.
                        this.bounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.startAnimation(AnimationUtils.loadAnimation(target.getContext(), R.anim.button_click_scale_down));
                        break;
                    case MotionEvent.ACTION_UP:
                        view.startAnimation(AnimationUtils.loadAnimation(target.getContext(), R.anim.button_click_scale_up));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the view, so adding left and top moves
                        // them into the same parent coordinates as bounds.
                        if (this.bounds.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                            inside = true;
                            break;
                        } else {
                            inside = false;
                            view.cancelLongPress();
                            break;
                        }
                }
                // Once the finger has left the view, returning true consumes the event, so the
                // view's own touch handling, including the click on ACTION_UP, does not run.
                // inside stays false until a move back inside or the next press.
                return (inside) ? false : true;
            }
        });
    }
}
