/*
 * Shows one conversation row: the participant's avatar and online status, the name, a preview and
 * time of the last message, and an unread indicator. The constructor finds the views once. It
 * tints the unread indicator from the signed-in account's gender when an account is present, and
 * makes the whole row clickable. bind fills every view on each call, so a recycled row keeps
 * nothing from its previous conversation. A click reports the bound conversation to the Listener.
 */
package dk.telmemex.app.ui.main.chat.conversations;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.badoo.chateau.data.models.payloads.ImagePayload;
import com.badoo.chateau.data.models.payloads.TextPayload;
import com.badoo.chateau.extras.ViewFinder;
import com.badoo.chateau.extras.recycle.BindableViewHolder;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.model.Gender;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.conversation.ChatMessage;
import dk.telmemex.app.conversation.Conversation;
import dk.telmemex.app.ui.widget.AvatarView;
import dk.telmemex.app.ui.widget.TextViewGotham;
import dk.telmemex.app.util.DateHelper;
import dk.telmemex.app.util.FontLoader;

public class ConversationViewHolder extends BindableViewHolder<Conversation>
        implements View.OnClickListener {

    /**
     * Implemented by ConversationListFragment, which opens the chat for the clicked conversation.
     */
    public interface Listener {
        void onConversationClicked(@NonNull Conversation conversation);
    }

    /**
     * Shown as the preview for an image message with no caption.
     */
    private final String photoPlaceholder = "\uD83D\uDCF7"; // camera emoji
    @NonNull
    private final Listener listener;

    private final AvatarView avatarView;
    private final TextView nameView;
    private final TextView timeView;
    private final TextView lastMessageView;
    private final View unreadIndicator;

    public ConversationViewHolder(@NonNull View itemView, @NonNull Listener listener) {
        super(itemView);

        this.listener = listener;

        ViewFinder viewFinder = ViewFinder.from(itemView);
        avatarView = (AvatarView) viewFinder.findViewById(R.id.conversation_avatar_view);
        nameView = (TextView) viewFinder.findViewById(R.id.conversation_name);
        timeView = (TextView) viewFinder.findViewById(R.id.conversation_last_message_time);
        lastMessageView = (TextView) viewFinder.findViewById(R.id.conversation_last_message);
        unreadIndicator = viewFinder.findViewById(R.id.conversation_unread_indicator_view);

        // Without an account the indicator keeps the background from the row layout.
        OwnProfile ownProfile = App.getSession().getAccount();
        if (ownProfile != null) {
            int bgDrawable = ownProfile.getGender().equals(Gender.Male)
                    ? R.drawable.circle_background_accent_male
                    : R.drawable.circle_background_accent_female;
            Drawable background = ContextCompat.getDrawable(itemView.getContext(), bgDrawable);
            unreadIndicator.setBackground(background);
        }

        // The whole row is the click target, not a single child view.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Conversation conversation) {
        // Stores the conversation so onClick can fetch it through getBoundItem.
        super.bind(conversation);
        avatarView.setAvatar(conversation.participant.getAvatarUrl());
        avatarView.setOnlineStatus(conversation.participant.isOnline(), false);
        nameView.setText(conversation.getName());
        // Empty text is set explicitly, because a recycled row would otherwise still show the
        // previous conversation's message and time.
        if (conversation.lastMessage == null) {
            lastMessageView.setText("");
            timeView.setText("");
        } else {
            bindLastMessage(conversation.lastMessage);
            bindTime(conversation.lastMessage);
        }

        // Bold and normal are both applied, so a row reused after an unread conversation does not
        // stay bold.
        boolean hasUnread = conversation.getUnreadCount() > 0;
        FontLoader.applyFont(nameView, hasUnread ? TextViewGotham.FontWeight.Bold : TextViewGotham.FontWeight.Normal);
        FontLoader.applyFont(lastMessageView, hasUnread ? TextViewGotham.FontWeight.Bold : TextViewGotham.FontWeight.Normal);
        FontLoader.applyFont(timeView, hasUnread ? TextViewGotham.FontWeight.Bold : TextViewGotham.FontWeight.Normal);
        unreadIndicator.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
    }

    private void bindTime(ChatMessage chatMessage) {
        // Formatting of the timestamp is left to DateHelper with the view's context.
        timeView.setText(DateHelper.formatDate(timeView.getContext(), chatMessage.getTimestamp()));
    }

    private void bindLastMessage(ChatMessage lastMessage) {
        // Text messages show their text. Image messages show their caption, or the placeholder
        // when the caption is null or empty.
        if (lastMessage.getPayload() instanceof TextPayload) {
            lastMessageView.setText(((TextPayload) lastMessage.getPayload()).getText());
        } else if (lastMessage.getPayload() instanceof ImagePayload) {
            ImagePayload imageMessage = (ImagePayload) lastMessage.getPayload();
            // With a null or empty caption, photoPlaceholder is shown so the preview is never blank.
            if (TextUtils.isEmpty(imageMessage.getCaption())) {
                lastMessageView.setText(photoPlaceholder);
            } else {
                lastMessageView.setText(imageMessage.getCaption());
            }
        } else {
            // Any other payload type throws during bind.
            throw new IllegalArgumentException("Message not supported: " + lastMessage);
        }
    }

    @Override
    public void onClick(View v) {
        // getBoundItem returns the conversation from the latest bind call.
        listener.onConversationClicked(getBoundItem());
    }
}
