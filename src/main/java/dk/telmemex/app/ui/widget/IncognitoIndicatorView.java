/*
 * A small indicator showing a ghost animation and a minutes:seconds countdown, driven by
 * IncognitoManager.IncognitoListener callbacks. onListenerAdded and onSessionStarted call show,
 * onRemainingTimeUpdated calls setTime, and onSessionEnded or a disabled state calls hide. show
 * also wires the ghost image: in debug builds a long press stops the manager, and on about one
 * call in three it attaches a hidden click counter that swaps in a funny face for about two
 * seconds. IndicatorTask packages that same click sequence as a separate listener class with
 * static steps.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.manager.IncognitoManager;

import java.util.Locale;
import java.util.Random;

public class IncognitoIndicatorView extends LinearLayout implements IncognitoManager.IncognitoListener {

    /**
     * One generator is shared by every instance. It is used both for the one-in-three choice in
     * show and for each click threshold.
     */
    static final Random random = new Random();
    /**
     * Stays null in the layout editor, where isInEditMode skips the App session lookup. Only the
     * debug long-press handler uses it.
     */
    IncognitoManager manager;

    private TextView minutesText;
    private TextView secondsText;
    TintedImageView ghostImage;

    @SuppressWarnings("unused")
    public IncognitoIndicatorView(Context context) {
        super(context);
        initView(context, null);
    }

    @SuppressWarnings("unused")
    public IncognitoIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @SuppressWarnings("unused")
    public IncognitoIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @SuppressWarnings("unused")
    @RequiresApi(21)
    public IncognitoIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    protected void initView(final Context context, AttributeSet attrs) {

        if (!isInEditMode()) {
            manager = App.getSession().getManager().getIncognitoManager();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.incognito_indicator_view, this);

        ghostImage = rootView.findViewById(R.id.incognito_indicator_view_imageview);
        minutesText = rootView.findViewById(R.id.incognito_indicator_view_minutes_textview);
        secondsText = rootView.findViewById(R.id.incognito_indicator_view_seconds_textview);

        TextView timeSeparator = rootView.findViewById(R.id.incognito_indicator_view_time_separator_textview);
        TextView secondsOnlyText = rootView.findViewById(R.id.incognito_indicator_view_secondsonly_textview);

        // The layout uses the minutes, separator and seconds views. The seconds-only view is
        // hidden here and not touched again.
        minutesText.setVisibility(View.VISIBLE);
        secondsText.setVisibility(View.VISIBLE);

        timeSeparator.setVisibility(View.VISIBLE);
        secondsOnlyText.setVisibility(View.GONE);
    }

    public void hide() {
        ViewAnimator.shrink(this);
    }

    public void show(final long initialDurationMillis, int minutes, int seconds) {

        setTime(minutes, seconds);
        animateGhost();
        ViewAnimator.bounceIn(this);

        if (App.getAppInfo().isDebug()) {
            ghostImage.setOnLongClickListener(view -> {
                manager.stop();
                return true;
            });
        }

        // nextInt(3) returns 0, 1 or 2, so the counter is attached on about a third of show calls.
        if (random.nextInt(3) == 0) {
            ghostImage.setOnClickListener(new View.OnClickListener() {

                private int clickCount = 0;
                // nextInt(5) returns 0 to 4, so this listener fires on one click between the 10th
                // and the 14th.
                private final int threshold = random.nextInt(5) + 10;

                @Override
                public void onClick(View v) {
                    Handler handler = v.getHandler();
                    // The test uses equality, not >=, so the sequence can fire only once per
                    // listener. In a session of 5000 ms or less, the clicks are counted but
                    // nothing happens.
                    if (++clickCount == threshold && initialDurationMillis > 5000) {
                        // Briefly show the funny face, then return to the ghost animation
                        handler.post(() -> {
                            // The ghost animation lives in the background, so the background is
                            // removed before the face is set as the image.
                            ghostImage.setBackgroundResource(0);
                            ghostImage.setImageResource(R.drawable.ic_ghost_small_funny_face1);
                            ghostImage.setOnClickListener(null);
                            ViewAnimator.bounceIn(ghostImage);
                            // ViewAnimator.shrink is given 100 ms starting at 2000 ms, matching
                            // the 100 ms gap before the ghost returns at 2100 ms.
                            handler.postDelayed(() -> ViewAnimator.shrink(ghostImage, 100L), 2000L);
                            handler.postDelayed(() -> {
                                animateGhost();
                                ViewAnimator.bounceIn(ghostImage);
                            }, 2100L);
                        });
                    }
                }
            });
        }
    }

    final void animateGhost() {
        // The image is cleared first so it does not cover the animation drawn as the background.
        // The cast requires ghost_animation to be an AnimationDrawable resource, and start runs
        // its frames.
        ghostImage.setImageResource(0);
        ghostImage.setBackgroundResource(R.drawable.ghost_animation);

        AnimationDrawable animation = (AnimationDrawable) ghostImage.getBackground();
        animation.start();
    }

    public void setTime(int minutes, int seconds) {
        // Each value is zero-padded to two digits, so 5 minutes 7 seconds shows as 05 and 07. The
        // digits follow the default locale.
        minutesText.setText(String.format(Locale.getDefault(), "%02d", minutes));
        secondsText.setText(String.format(Locale.getDefault(), "%02d", seconds));
    }

    @Override
    public void onListenerAdded(boolean enabled, boolean applied, boolean active, long initialDurationMillis, int minutes, int seconds) {
        if (enabled) {
            show(initialDurationMillis, minutes, seconds);
        } else {
            hide();
        }
    }

    @Override
    public void onSessionStarted(boolean applied, long initialDurationMillis, int minutes, int seconds) {
        show(initialDurationMillis, minutes, seconds);
    }

    @Override
    public void onRemainingTimeUpdated(long remainingTimeMillis, int remainingTimeMinutes, int remainingTimeSeconds) {
        setTime(remainingTimeMinutes, remainingTimeSeconds);
    }

    @Override
    public void onSessionEnded() {
        hide();
    }

    /**
     * Hidden click counter on the ghost: once the click count reaches its random threshold in a
     * session longer than 5 seconds, the ghost briefly shows a funny face and then returns to its
     * animation.
     */
    static final class IndicatorTask implements View.OnClickListener {

        /**
         * Held so the static steps can reach this view's ghost image and its animateGhost method.
         */
        private final IncognitoIndicatorView indicatorView;
        private final long initialDurationMillis;
        private int clickCount = 0;
        // Between 10 and 14 clicks inclusive.
        private final int threshold = random.nextInt(5) + 10;

        IndicatorTask(IncognitoIndicatorView indicatorView, long initialDurationMillis) {
            this.indicatorView = indicatorView;
            this.initialDurationMillis = initialDurationMillis;
        }

        @Override
        public void onClick(View v) {
            Handler handler = v.getHandler();
            if (++clickCount == threshold && initialDurationMillis > 5000) {
                handler.post(HandlerRunnable.create(this, handler));
            }
        }

        /**
         * Shows the funny face, then shrinks it after 2000 ms and brings the ghost back 100 ms
         * later, once the shrink is done.
         */
        static void tick(IndicatorTask task, Handler handler) {
            TintedImageView ghost = task.indicatorView.ghostImage;
            ghost.setBackgroundResource(0);
            ghost.setImageResource(R.drawable.ic_ghost_small_funny_face1);
            // No further clicks can queue the sequence again.
            ghost.setOnClickListener(null);
            ViewAnimator.bounceIn(ghost);
            handler.postDelayed(HideRunnable.create(task), 2000L);
            handler.postDelayed(ShowRunnable.create(task), 2100L);
        }

        static void hideIndicator(IndicatorTask task) {
            ViewAnimator.shrink(task.indicatorView.ghostImage, 100L);
        }

        static void showIndicator(IndicatorTask task) {
            task.indicatorView.animateGhost();
            ViewAnimator.bounceIn(task.indicatorView.ghostImage);
        }
    }
}
