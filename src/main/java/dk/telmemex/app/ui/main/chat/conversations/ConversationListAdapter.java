/*
 * Backs the conversation RecyclerView with its own list of Conversation items. Each row uses the
 * conversation_list_item layout and a ConversationViewHolder, and clicks go to the listener given
 * at construction. Callers replace the list with setConversations or drop a user's conversations
 * with removeConversationsWith.
 */
package dk.telmemex.app.ui.main.chat.conversations;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.telmemex.app.R;
import dk.telmemex.app.conversation.Conversation;
import dk.telmemex.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationViewHolder> {

    /**
     * Owned by the adapter, which copies the caller's items into it, so later changes to the
     * caller's list do not reach the rows.
     */
    private final List<Conversation> conversations = new ArrayList<>();
    @NonNull
    private final ConversationViewHolder.Listener listener;

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ConversationListAdapter(@NonNull ConversationViewHolder.Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all items and returns whether any remain. It does not notify the RecyclerView, so
     * the caller must call notifyDataSetChanged, as UpdateListRunnable does.
     */
    public boolean setConversations(List<Conversation> conversations) {
        this.conversations.clear();
        this.conversations.addAll(conversations);
        return !this.conversations.isEmpty();
    }

    /**
     * Removes every conversation whose participant id equals userId, compared null-safely. For
     * example, two conversations with user "a" and one with "b" leave only the "b" row. It
     * notifies even when nothing was removed.
     */
    public void removeConversationsWith(String userId) {
        Iterator<Conversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            if (StringUtils.equalsNullSafe(iterator.next().participant.getId(), userId)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Inflates without attaching to parent, because RecyclerView attaches the row itself.
     */
    public ConversationViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view =
                inflater.inflate(R.layout.conversation_list_item, parent, false /* attachToRoot */);
        return new ConversationViewHolder(view, listener);
    }

    public void bindHolder(ConversationViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        holder.bind(conversation);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }
}
