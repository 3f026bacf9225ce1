package dk.telmemex.app.ui.main.chat;

import android.view.View;

/**
 * Forwards a click on the gallery action item to the media capture listener given to
 * ChatInputController.
 */
final class GalleryClickListener implements View.OnClickListener {
    private final com.badoo.chateau.b.a.a.a_2.a_3 mediaAction;

    private GalleryClickListener(com.badoo.chateau.b.a.a.a_2.a_3 mediaAction) {
        this.mediaAction = mediaAction;
    }

    public static View.OnClickListener create(com.badoo.chateau.b.a.a.a_2.a_3 mediaAction) {
        return new GalleryClickListener(mediaAction);
    }

    @Override
    public void onClick(View v) {
        mediaAction.a();
    }
}
