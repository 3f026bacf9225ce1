/*
 * Conversation list entry that wraps BaseConversation with the other participant, the last
 * message, an unread flag and the list filter it was loaded under. Its identity is the chat id
 * alone, which ConversationsManager relies on when merging and replacing entries.
 */
package dk.telmemex.app.conversation;

import android.support.annotation.NonNull;

import com.badoo.chateau.data.models.BaseConversation;

import dk.telmemex.app.model.RecommendedProfile;

public class Conversation extends BaseConversation {
    final ConversationFilter filter;
    public RecommendedProfile participant;
    public boolean isUnread;
    public ChatMessage lastMessage;

    /**
     * user must not be null, since its name is read at once. Any positive unread count becomes
     * just the unread flag.
     */
    public Conversation(@NonNull String chatId, RecommendedProfile user, ChatMessage lastMessage, ConversationFilter filter, int latestChatRoomUnread) {
        super(chatId, user.getName(), latestChatRoomUnread);
        this.participant = user;
        this.isUnread = latestChatRoomUnread > 0;
        this.lastMessage = lastMessage;
        this.filter = filter;
    }

    @Override
    public String getName() {
        return participant.getName();
    }

    /**
     * Collapses unread state to 0 or 1, so a chat created with 5 unread reports 1.
     */
    @Override
    public int getUnreadCount() {
        return isUnread ? 1 : 0;
    }

    /**
     * Compares only ids, so copies of a chat with different filters or unread state are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Conversation that = (Conversation) o;

        return getId().equals(that.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode() + 31;
    }

    public enum ConversationFilter {
        Active,
        New,
        Charm,
        Unknown
    }
}
