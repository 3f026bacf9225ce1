/*
 * Circular profile avatar with an overlaid status emblem, an edit button, an online marker and an
 * optional outline ring, all found in one inflated layout. The constructors inflate that layout,
 * cache its child views and then hide every overlay, so callers turn parts on through the setters
 * afterwards. Emblem and edit taps go out through the two listener interfaces. setOnlineStatus
 * checks whether an edit listener is set. Image loading goes through ImageUtils, and the progress
 * bar stays up until the load callback reports an outcome.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import dk.telmemex.app.R;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.util.CancellableCallback;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;

public class AvatarView extends FrameLayout
{
    public interface EmblemClickListener {
        void onEmblemClick(RecommendedProfile.ProfileStatus emblem, AvatarView avatarView);
    }

    public interface EditClickListener {
        void onEditClick(AvatarView avatarView);
    }

    private ImageView avatarImageView;
    private ProgressBar progressBar;
    private ImageView emblemImageView;
    private View emblemLayout;
    private ImageView editImageView;
    private View editLayout;
    private View isOnlineLayout;
    private View circleOutlineView;

    RecommendedProfile.ProfileStatus emblem;
    EmblemClickListener onEmblemClickListener;
    EditClickListener onEditClickListener;

    /**
     * With attachToRoot true the layout is added to the given parent instead of this view, and
     * with false it stays detached; in both cases the lookups below search the view that inflate
     * returns.
     */
    public AvatarView(Context context, ViewGroup parent, boolean attachToRoot) {
        super(context);
        initViews(context, parent, attachToRoot);
    }

    public AvatarView(Context context) {
        super(context);
        initViews(context, this, true);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, this, true);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, this, true);
    }

    private void initViews(Context context, ViewGroup parent, boolean attachToRoot) {
        View root = LayoutInflater.from(context).inflate(R.layout.avatar_view, parent, attachToRoot);

        avatarImageView = root.findViewById(R.id.avatar_view_avatar_imageview);
        progressBar = root.findViewById(R.id.avatar_view_avatar_progressbar);
        // Starts with no image URL, so the progress bar shows until the loader's callback hides
        // it.
        setAvatar((String)null);

        emblemImageView = root.findViewById(R.id.avatar_view_emblem_imageview);

        emblemLayout = root.findViewById(R.id.avatar_view_emblem_layout);
        // The listener gets the emblem stored at tap time, which can be null.
        emblemLayout.setOnClickListener(v -> {
            if (onEmblemClickListener != null) {
                onEmblemClickListener.onEmblemClick(emblem, this);
            }
        });
        setEmblem(null);

        editImageView = root.findViewById(R.id.avatar_view_edit_imageview);
        editLayout = root.findViewById(R.id.avatar_view_edit_layout);
        editLayout.setOnClickListener(v -> {
            if (onEditClickListener != null) {
                onEditClickListener.onEditClick(this);
            }
        });
        editLayout.setVisibility(View.GONE);

        isOnlineLayout = root.findViewById(R.id.avatar_view_is_online_layout);
        isOnlineLayout.setVisibility(View.GONE);

        circleOutlineView = root.findViewById(R.id.avatar_view_circle_outline_view);
        circleOutlineView.setVisibility(View.GONE);
    }

    /**
     * The spinner is made visible first and then faded out by whichever of success, error or
     * cancel arrives, so every outcome clears it the same way.
     */
    public void setAvatar(String imageUrl) {
        progressBar.setVisibility(View.VISIBLE);
        ImageUtils.loadCircularImage(imageUrl, avatarImageView, new CancellableCallback<Void, Exception>() {
            @Override
            public void onSuccess(Void object) {
                hideProgressBar();
            }

            @Override
            public void onError(Exception throwable) {
                hideProgressBar();
            }

            @Override
            public void onCancel() {
                hideProgressBar();
            }
        });
    }

    /**
     * A local drawable needs no loading, so the spinner is hidden at once, without the fade.
     */
    public void setAvatar(@DrawableRes int resId) {
        avatarImageView.setImageResource(resId);
        progressBar.setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        ViewAnimator.fadeOut(progressBar, View.GONE);
    }

    public ImageView getAvatarImageView() {
        return avatarImageView;
    }

    /**
     * Null and Recommended hide the emblem, and a status with an image shows it. A status without
     * an image leaves the layout's visibility and picture as the previous call left them.
     */
    public void setEmblem(RecommendedProfile.ProfileStatus emblem) {
        this.emblem = emblem;
        if (emblem == null || emblem == RecommendedProfile.ProfileStatus.Recommended) {
            emblemLayout.setVisibility(View.GONE);
        } else if (emblem.hasImage()) {
            emblemLayout.setVisibility(VISIBLE);
            emblemImageView.setImageResource(emblem.imageDrawableResId);
        }
    }

    public void setCircleOutlineVisible(boolean circleOutlineVisible) {
        circleOutlineView.setVisibility(circleOutlineVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnAvatarEmblemClickListener(EmblemClickListener onEmblemClickListener) {
        this.onEmblemClickListener = onEmblemClickListener;
    }

    /**
     * A listener also reveals the edit button and null hides it, so the button's visibility
     * follows whether a listener is set.
     */
    public void setOnAvatarEditClickListener(EditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
        editLayout.setVisibility(onEditClickListener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The online marker and the edit button can both show at once; this combination is only
     * logged, not prevented.
     */
    public void setOnlineStatus(boolean isOnline, boolean animate) {
        if (isOnline && onEditClickListener != null) {
            Logger.warn("AvatarView", "Avatar getOnlineStatus indicator overlapping Avatar Edit Button.  They're not designed to co-exist, but what to do?  Tint editImageLayout background getOnlineStatus-green?  Anyway, here goes!");
        }

        // With animation, the current visibility picks the step: going online from GONE or
        // INVISIBLE bounces in, going offline from VISIBLE shrinks, and a request that matches the
        // current state only logs. An INVISIBLE marker asked to go offline matches no branch and
        // is left as it is.
        if (animate) {
            if ((isOnline && isOnlineLayout.getVisibility() == View.VISIBLE)
                    || (! isOnline && isOnlineLayout.getVisibility() == View.GONE)) {
                Logger.warn("AvatarView", "Not changing visibility of isOnlineLayout because update state is the same as current");
            } else if (isOnlineLayout.getVisibility() != View.VISIBLE && isOnline) {
                ViewAnimator.bounceIn(isOnlineLayout);
            } else if (isOnlineLayout.getVisibility() == View.VISIBLE && ! isOnline) {
                ViewAnimator.shrink(isOnlineLayout);
            }
        } else {
            // Without animation the marker is simply set to VISIBLE or GONE.
            isOnlineLayout.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        }
    }
}
