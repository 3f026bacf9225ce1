/*
 * Passes taps to the AvatarView's onEmblemClickListener together with the avatar's current emblem
 * and the avatar itself. Both are read at click time, so a later change of listener or emblem
 * takes effect. Without a listener the click is ignored.
 */
package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Forwards clicks to the avatar's emblem click listener with its emblem and the avatar. Instances
 * are created only through create.
 */
final class AvatarEmblemClickListener implements View.OnClickListener {
    private final AvatarView avatarView;
    private AvatarEmblemClickListener(AvatarView view) {
        this.avatarView = view;
    }

    public static View.OnClickListener create(AvatarView view) {
        return new AvatarEmblemClickListener(view);
    }

    @Override public void onClick(View view) {
        if (avatarView.onEmblemClickListener != null) {
            avatarView.onEmblemClickListener.onEmblemClick(avatarView.emblem, avatarView);
        }
    }
}
