/*
 * Rebuilds the conversation list on the UI thread from the manager's cached data. It sorts the
 * fragment's conversations by last message and copies them into the adapter. It then shows the
 * list when there are items and the empty state when there are none.
 */
package dk.telmemex.app.ui.main.chat.conversations;

import android.view.View;

import dk.telmemex.app.conversation.Conversation;

import java.util.Collections;
import java.util.List;

final class UpdateListRunnable implements Runnable {
    private final ConversationListFragment fragment;

    private UpdateListRunnable(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ConversationListFragment fragment) {
        return new UpdateListRunnable(fragment);
    }

    @Override
    public void run() {
        // Show data if we have some.
        List<Conversation> conversations = fragment.getConversations();
        // Sorts the list returned by getConversations in place before the adapter copies it.
        Collections.sort(conversations, LastMessageComparator.create());
        // setConversations copies the items and returns true only for a non-empty list.
        boolean hasData = fragment.adapter.setConversations(conversations);

        // The list and the empty state are always set to opposite visibilities. INVISIBLE keeps
        // their space in the layout.
        fragment.conversationList.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
        fragment.emptyState.setVisibility(hasData ? View.INVISIBLE : View.VISIBLE);
        // Needed because setConversations itself does not notify the RecyclerView.
        fragment.adapter.notifyDataSetChanged();
    }
}
