package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Forwards clicks to AvatarView.handleClick with both the avatar and the clicked view. Instances
 * are created only through create.
 */
final class AvatarClickListener implements View.OnClickListener {
    private final AvatarView avatarView;
    private AvatarClickListener(AvatarView view) {
        this.avatarView = view;
    }

    public static View.OnClickListener create(AvatarView view) {
        return new AvatarClickListener(view);
    }

    @Override public void onClick(View view) {
        AvatarView.handleClick(avatarView, view);
    }
}
