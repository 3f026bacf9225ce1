/*
 * Handles the send button of the chat input. For a paid member with non-empty text, it builds a
 * text message to the recipient, adds it to the activity's list and hands it to the chat manager
 * to send. For an unpaid member it shows the plus-account prompt, and nothing is sent whatever the
 * input holds.
 */
package dk.telmemex.app.ui.main.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import dk.telmemex.app.App;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.conversation.ChatManager;
import dk.telmemex.app.conversation.ChatMessage;

final class SendClickListener implements View.OnClickListener {
    private final ChatInputController controller;
    private final String recipientId;
    private final ChatActivity chatActivity;
    private final ChatManager chatManager;
    private final Context context;

    private SendClickListener(ChatInputController controller, String recipientId,
            ChatActivity chatActivity, ChatManager chatManager, Context context) {
        this.controller = controller;
        this.recipientId = recipientId;
        this.chatActivity = chatActivity;
        this.chatManager = chatManager;
        this.context = context;
    }

    public static View.OnClickListener create(ChatInputController controller,
            String recipientId,
            ChatActivity chatActivity, ChatManager chatManager, Context context) {
        return new SendClickListener(controller, recipientId, chatActivity, chatManager, context);
    }

    @Override
    public void onClick(View v) {
        // Read before the membership check, but used only for the emptiness test below.
        final String text = controller.inputView.getText();
        final OwnProfile ownProfile = App.getSession().getAccount();

        // The membership check comes first, so an unpaid member gets the prompt even when the
        // input is empty.
        if (ownProfile.getMembership().isPaid()) {
            // Null or empty text sends nothing, and no message is shown.
            if (!TextUtils.isEmpty(text)) {
                // Builds the message from a fresh read of the input view rather than from text.
                ChatMessage chatMessage =
                        ChatMessage.createTextMessage(recipientId, controller.inputView.getText());
                // The message is added to the activity's visible list before the send is started.
                chatActivity.addSentMessage(chatMessage);
                chatManager.sendMessage(context, chatMessage);
            }
        } else {
            chatActivity.showPlusAccountRequired();
        }
    }
}
