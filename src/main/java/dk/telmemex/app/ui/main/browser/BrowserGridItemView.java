/*
 * Holder for one avatar cell; bind resets it for reuse and fills it from a RecommendedProfile.
 */
package dk.telmemex.app.ui.main.browser;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.ui.widget.AvatarView;

/**
 * One cell of a browser grid: the profile's avatar with its online dot and status emblem.
 */
public class BrowserGridItemView extends RecyclerView.ViewHolder {
    private final AvatarView avatarView;

    public BrowserGridItemView(@NonNull AvatarView avatarView) {
        super(avatarView);
        this.avatarView = avatarView;
    }

    public AvatarView getAvatarView() {
        return avatarView;
    }

    /**
     * A cell height of 0 or less means the viewport is not measured yet, and the cell wraps its
     * content until it is.
     */
    void bind(@NonNull RecommendedProfile profile, int cellHeight) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        int height = cellHeight > 0 ? cellHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Layout params change only when the height differs, since setLayoutParams requests a new
        // layout; a cell with no params keeps its size.
        if (params != null && params.height != height) {
            params.height = height;
            itemView.setLayoutParams(params);
        }

        // A recycled cell may still be faded out or shrunk by an earlier drag.
        itemView.setAlpha(1.0f);
        // Only the avatar image is scaled back, while alpha is reset on the whole cell.
        avatarView.getAvatarImageView().setScaleX(1.0f);
        avatarView.getAvatarImageView().setScaleY(1.0f);

        // Every bind sets avatar, online state and emblem, so none of these from the previous
        // profile stays on a recycled cell.
        avatarView.setAvatar(profile.getAvatarUrl());
        avatarView.setOnlineStatus(profile.isOnline(), false);
        avatarView.setEmblem(profile.getStatus());
    }
}
