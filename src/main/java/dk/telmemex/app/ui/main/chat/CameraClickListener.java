/*
 * Turns a click on the chat input's camera action into a takePhoto call on the given media action
 * listener. The input view never handles capture itself, and instances come only from the static
 * create factory.
 */
package dk.telmemex.app.ui.main.chat;

import android.view.View;

import com.badoo.chateau.ui.chat.input.ChatInputContract;

final class CameraClickListener implements View.OnClickListener {
    private final ChatInputContract.MediaActionListener mediaAction;

    private CameraClickListener(ChatInputContract.MediaActionListener mediaAction) {
        this.mediaAction = mediaAction;
    }

    public static View.OnClickListener create(ChatInputContract.MediaActionListener mediaAction) {
        return new CameraClickListener(mediaAction);
    }

    @Override
    public void onClick(View v) {
        mediaAction.takePhoto();
    }
}
