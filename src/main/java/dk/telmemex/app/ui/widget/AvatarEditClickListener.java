/*
 * Passes taps to the AvatarView's onEditClickListener, handing it the avatar itself rather than
 * the clicked view. When no listener is set, the click is dropped. The field is read at click
 * time, so a listener set later still takes effect.
 */
package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Passes each click to the edit click listener of the avatar view it was created for.
 */
final class AvatarEditClickListener implements View.OnClickListener {

    private final AvatarView avatarView;

    private AvatarEditClickListener(AvatarView avatarView) {
        this.avatarView = avatarView;
    }

    public static View.OnClickListener create(AvatarView avatarView) {
        return new AvatarEditClickListener(avatarView);
    }

    @Override
    public void onClick(View v) {
        if (avatarView.onEditClickListener != null) {
            avatarView.onEditClickListener.onEditClick(avatarView);
        }
    }
}
