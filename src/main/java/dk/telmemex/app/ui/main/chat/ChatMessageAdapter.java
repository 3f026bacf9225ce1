/*
 * Keeps a chat's messages in one list and a set of failed message ids, and binds them through
 * ChatMessageViewHolder. setMessages replaces everything, addOlderMessages prepends pages, and
 * addMessage appends or updates by id. Each change sends the matching RecyclerView notification.
 * The failed mark is stored by id rather than on the message, so it survives rebinding and is
 * cleared when the same id is added again.
 */
package dk.telmemex.app.ui.main.chat;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.telmemex.app.R;
import dk.telmemex.app.conversation.ChatMessage;
import dk.telmemex.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The messages of one chat, oldest first. Messages are matched by their getId(), so a message the
 * server sends back after it was shown locally replaces the local copy instead of doubling it.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {
    /**
     * Outgoing and incoming messages inflate different layouts. The view type carries that choice
     * from getItemViewType to onCreateViewHolder.
     */
    private static final int TYPE_INCOMING = 0;
    private static final int TYPE_OUTGOING = 1;

    /**
     * Ascending by timestamp, so the oldest message comes first. Long.compare avoids the overflow
     * a subtraction of two longs could cause.
     */
    private static final Comparator<ChatMessage> BY_TIME = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage first, ChatMessage second) {
            return Long.compare(first.getTimestamp(), second.getTimestamp());
        }
    };

    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Kept apart from the messages, so a replaced message object does not lose or carry the mark
     * by accident.
     */
    private final Set<String> failedIds = new HashSet<>();

    /**
     * Replaces every message, as for the first page of a chat.
     */
    public void setMessages(@NonNull List<ChatMessage> newMessages) {
        messages.clear();
        failedIds.clear();
        messages.addAll(newMessages);
        Collections.sort(messages, BY_TIME);
        notifyDataSetChanged();
    }

    /**
     * Puts an older page before the messages already shown.
     */
    public void addOlderMessages(@NonNull List<ChatMessage> olderMessages) {
        // Messages already shown are left out of the page. If every message of a page is already
        // shown, nothing is inserted.
        List<ChatMessage> page = new ArrayList<>();
        for (ChatMessage message : olderMessages) {
            if (indexOf(message) == -1) {
                page.add(message);
            }
        }
        Collections.sort(page, BY_TIME);

        // Only the new page is sorted, and it goes in front without merging. The list stays in
        // order only when the whole page is older than what is shown.
        messages.addAll(0, page);
        notifyItemRangeInserted(0, page.size());
    }

    /**
     * Adds a message at the end, or replaces the one with the same id.
     *
     * @return the position of the message.
     */
    public int addMessage(@NonNull ChatMessage message) {
        int index = indexOf(message);
        // Adding a message clears its failed mark, for example when the server's copy arrives with
        // the same id.
        failedIds.remove(message.getId());

        if (index == -1) {
            messages.add(message);
            // Appended without sorting, because a new message is taken to be the newest.
            index = messages.size() - 1;
            notifyItemInserted(index);
        } else {
            messages.set(index, message);
            notifyItemChanged(index);
        }
        return index;
    }

    /**
     * Marks a shown message as not sent.
     */
    public void setFailed(@NonNull ChatMessage message) {
        int index = indexOf(message);
        if (index != -1) {
            failedIds.add(message.getId());
            notifyItemChanged(index);
        }
    }

    /**
     * A linear scan by id. Each add therefore costs time in proportion to the number of shown
     * messages.
     */
    private int indexOf(ChatMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (StringUtils.equalsNullSafe(messages.get(i).getId(), message.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).isOutgoing() ? TYPE_OUTGOING : TYPE_INCOMING;
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_OUTGOING ? R.layout.chat_message_item_outgoing : R.layout.chat_message_item_incoming;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ChatMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatMessageViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // The failed flag is looked up by id at bind time, so setFailed only needs to ask for a
        // rebind.
        holder.bind(message, failedIds.contains(message.getId()));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
