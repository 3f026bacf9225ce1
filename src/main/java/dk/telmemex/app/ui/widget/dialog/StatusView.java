/*
 * A status panel of message, icon, progress bar and action button, inflated into this frame. Each
 * public method posts a runnable to the view's queue, so status changes run one after another, in
 * calling order, on the UI thread. The icon, progress and button runnables fade the content out,
 * swap it, then animate it back; the visibility runnable only fades in or hides. The view starts
 * hidden through that same queue.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.telmemex.app.R;
import dk.telmemex.app.util.ExtrasHelper;

public class StatusView extends FrameLayout {

    protected View rootView;
    protected TextView messageView;
    protected ImageView iconView;
    protected ProgressBar progressBar;
    protected Button actionButton;

    public StatusView(@NonNull Context context) {
        super(context);
        initViews(context, null);
    }

    public StatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public StatusView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(21)
    public StatusView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    protected void initViews(@NonNull Context context, @Nullable AttributeSet attrs) {
        // With a non-null root the inflated layout is attached to this frame and the frame itself
        // is returned, so rootView is this StatusView and its animations move the whole view.
        rootView = LayoutInflater.from(context).inflate(R.layout.status_view, this);

        messageView = rootView.findViewById(R.id.status_view_textview);
        iconView = rootView.findViewById(R.id.status_view_imageview);
        progressBar = rootView.findViewById(R.id.status_view_progressbar);
        actionButton = rootView.findViewById(R.id.status_view_button);

        // Hiding is queued like every other change, so a status call made right after construction
        // runs after it.
        setRootVisibleAnimated(false);
    }

    /**
     * Only makes the view visible; the current content is left unchanged.
     */
    public void showLoading() {
        setRootVisibleAnimated(true);
    }

    public void setRootVisibleAnimated(boolean visible) {
        post(StatusVisibilityRunnable.create(this, visible));
    }

    public void showIconAndMessage(@DrawableRes int iconRes, @StringRes int textRes) {
        post(StatusTextRunnable.create(this, textRes, iconRes));
    }

    /**
     * Shows the progress bar in place of the icon and button.
     */
    public void setProgressBarAndMessage(@StringRes int textRes) {
        post(StatusProgressRunnable.create(this, textRes));
    }

    public void showActionButton(@StringRes int textRes, @StringRes int buttonRes, @NonNull View.OnClickListener listener) {
        // The listener is checked on the caller's side, before anything is posted.
        ExtrasHelper.requireNonNull(listener);
        post(StatusButtonRunnable.create(this, textRes, buttonRes, listener));
    }
}
