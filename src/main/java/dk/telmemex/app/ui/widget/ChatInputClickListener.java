package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Passes clicks to ChatTextInputView.onCameraClick together with the clicked view.
 */
final class ChatInputClickListener implements View.OnClickListener {

	private final ChatTextInputView chatInputView;

	private ChatInputClickListener(ChatTextInputView chatInputView) {
		this.chatInputView = chatInputView;
	}

	public static View.OnClickListener create(ChatTextInputView chatInputView) {
		return new ChatInputClickListener(chatInputView);
	}

    @Override
    public void onClick(View v) {
	    ChatTextInputView.onCameraClick(chatInputView, v);
    }
}
