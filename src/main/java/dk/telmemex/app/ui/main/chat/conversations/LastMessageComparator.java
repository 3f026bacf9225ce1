/*
 * Wraps the static comparison in ConversationListFragment as a Comparator object, so it can be
 * handed to sorting calls that need one.
 */
package dk.telmemex.app.ui.main.chat.conversations;

import dk.telmemex.app.conversation.Conversation;

import java.util.Comparator;

/**
 * Orders conversations newest last message first, through
 * ConversationListFragment.compareByLastMessage.
 */
final class LastMessageComparator implements Comparator<Conversation> {

    /**
     * Returns a new instance on each call. The private constructor makes this the only way to get
     * one.
     */
    public static Comparator<Conversation> create() {
        return new LastMessageComparator();
    }

    private LastMessageComparator() {
    }

    @Override
    public int compare(Conversation first, Conversation second) {
        return ConversationListFragment.compareByLastMessage(first, second);
    }
}
