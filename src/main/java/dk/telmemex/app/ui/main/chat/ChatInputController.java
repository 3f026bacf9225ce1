/*
 * Wires the chat input view for one recipient. The constructor finds the input inside the given
 * wrapper and attaches a SendClickListener for sending text. Gallery and camera action clicks are
 * forwarded to the shared media listener, and updateActions runs only once both action listeners
 * are set.
 */
package dk.telmemex.app.ui.main.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.badoo.chateau.ui.chat.input.ChatInputContract;

import dk.telmemex.app.R;
import dk.telmemex.app.conversation.ChatManager;
import dk.telmemex.app.ui.widget.ChatTextInputView;

public class ChatInputController {
    /**
     * Package-visible so that SendClickListener can read the typed text straight from this view.
     */
    final ChatTextInputView inputView;

    public ChatInputController(Context context, ChatManager chatManager,
            @NonNull String recipientId,
            @NonNull ViewGroup inputWrapperView,
            ChatInputContract.MediaActionListener mediaCaptureListener,
            ChatActivity chatActivity) {

        inputView = (ChatTextInputView) inputWrapperView.findViewById(R.id.chat_input);
        inputView.setOnSendClickListener(
                SendClickListener.create(this, recipientId, chatActivity, chatManager, context));

        View.OnClickListener galleryClickListener = GalleryClickListener.create(mediaCaptureListener);
        View.OnClickListener cameraClickListener = CameraClickListener.create(mediaCaptureListener);
        inputView.setOnGalleryActionItemClickedListener(galleryClickListener);
        inputView.setOnCameraActionItemClickedListener(cameraClickListener);
        inputView.updateActions();
    }

    /**
     * Clears only the text; the listeners set in the constructor stay attached.
     */
    public void resetInput() {
        inputView.clearText();
    }
}
