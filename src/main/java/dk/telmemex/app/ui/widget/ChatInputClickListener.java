package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Passes clicks, with the clicked view, to the send click listener of the ChatTextInputView.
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
	    if (chatInputView.sendClickListener != null) {
	        chatInputView.sendClickListener.onClick(v);
	    }
    }
}
