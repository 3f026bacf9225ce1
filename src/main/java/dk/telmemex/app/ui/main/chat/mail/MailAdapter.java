/*
 * Feeds the mail list's RecyclerView from a MailManager, reading each row by position and the row
 * count from the manager. While attached to a RecyclerView it listens to the manager and triggers
 * a first load when nothing is held. It turns each list change into granular insert, remove, move
 * and change notifications via DiffUtil. Unread rows are styled bold with an unread marker, and a
 * row slides in the first time a position beyond any earlier one is bound.
 */
package dk.telmemex.app.ui.main.chat.mail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import dk.telmemex.app.R;
import dk.telmemex.app.manager.MailManager;
import dk.telmemex.app.model.Mail;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.widget.AvatarView;
import dk.telmemex.app.ui.widget.TextViewGotham;
import dk.telmemex.app.util.DateHelper;
import dk.telmemex.app.util.FontLoader;

import java.util.List;

public class MailAdapter extends RecyclerView.Adapter implements MailManager.MailManagerListener {
    /**
     * Rows count as the same item when their ids match and as unchanged when the Mail objects are
     * equal; a null list counts as empty.
     */
    static class MailDiffCallback extends DiffUtil.Callback {

        private List<Mail> oldList;
        private List<Mail> newList;

        /**
         * The lists are kept in fields for the callback methods to read during calculateDiff, so
         * the method is synchronized to stop two calls overwriting each other's lists. Move
         * detection is on, so old [A, B] and new [B, A, C] give a move plus one insert.
         */
        public synchronized DiffUtil.DiffResult calculate(List<Mail> oldList, List<Mail> newList) {
            this.oldList = oldList;
            this.newList = newList;
            return DiffUtil.calculateDiff(this, true);
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            final Mail mail1 = oldList.get(oldItemPosition);
            final Mail mail2 = newList.get(newItemPosition);
            return mail1.getId().equals(mail2.getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final Mail mail1 = oldList.get(oldItemPosition);
            final Mail mail2 = newList.get(newItemPosition);
            return mail1.equals(mail2);
        }
    }

    class MailViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private final AvatarView avatar;
        private final TextView name;
        private final TextView lastMessage;
        private final TextView time;
        private final View unreadIndicator;

        public MailViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            avatar = (AvatarView) itemView.findViewById(R.id.conversation_avatar_view);
            name = (TextView) itemView.findViewById(R.id.conversation_name);
            lastMessage = (TextView) itemView.findViewById(R.id.conversation_last_message);
            time = (TextView) itemView.findViewById(R.id.conversation_last_message_time);
            unreadIndicator = itemView.findViewById(R.id.conversation_unread_indicator_view);
        }

        public void clearAnimation() {
            root.clearAnimation();
        }
    }

    private final MailManager manager;
    private final MailDiffCallback diffCallback = new MailDiffCallback();

    public MailAdapter(MailManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        manager.addListener(this);
        // An empty manager gets its first load here, so the list starts fetching as soon as it is
        // shown.
        if (manager.isEmpty()) {
            manager.loadMails(null);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        manager.removeListener(this);
    }

    public MailViewHolder createMailViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.conversation_list_item, viewGroup, false);
        return new MailViewHolder(view);
    }

    public void bindMail(MailViewHolder holder, int position) {
        // The position indexes straight into the manager, so it must match the list last
        // dispatched through onMailsChanged.
        Mail mail = manager.getMail(position);

        boolean isUnread = mail.isUnread();

        holder.avatar.setAvatar(R.drawable.logo_splash);
        holder.name.setText(mail.getTitle());
        holder.lastMessage.setText(mail.getSubtitle());
        holder.time.setText(DateHelper.formatDate(holder.time.getContext(), mail.getCreateDate()));
        holder.unreadIndicator.setVisibility(isUnread ? View.VISIBLE : View.INVISIBLE);

        // Unread state sets the same weight on all three text views, so a read row goes back to
        // normal weight when its holder is reused.
        FontLoader.applyFont(holder.name, isUnread ? TextViewGotham.FontWeight.Bold : TextViewGotham.FontWeight.Normal);
        FontLoader.applyFont(holder.lastMessage, isUnread ? TextViewGotham.FontWeight.Bold : TextViewGotham.FontWeight.Normal);
        FontLoader.applyFont(holder.time, isUnread ? TextViewGotham.FontWeight.Bold : TextViewGotham.FontWeight.Normal);

        // Animate new items
        animateItem(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return manager.count();
    }

    public void unbindMail(MailViewHolder holder) {
        holder.clearAnimation();
    }

    private int lastAnimatedPosition = -1;

    /**
     * Only positions beyond the furthest one animated so far slide in: binding 0 to 5 animates
     * each, scrolling back to 3 does nothing, and 6 animates next. lastAnimatedPosition starts at
     * -1 so that position 0 qualifies.
     */
    private void animateItem(View root, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(root.getContext(), R.anim.slide_in_bottom);
            root.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    ///// MailManagerListener //////
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onMailsChanged(List<Mail> oldMails, @NonNull List<Mail> newMails, boolean hasMore, boolean loading, @Nullable Bundle webData) {
        synchronized (this) {
            // The diff is computed against the lists the manager passes in, while getItemCount
            // reads the manager, so the manager must already report newMails when this runs. The
            // block serialises diff and dispatch for this adapter.
            diffCallback.calculate(oldMails, newMails).dispatchUpdatesTo(this);
        }
    }

    @Override
    public void onError(ServiceCallback.ServiceErrorType error, @Nullable Bundle webData) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMailViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMail((MailViewHolder) holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Clearing the animation on detach keeps a recycled view from carrying a half-run slide-in
        // into its next binding.
        unbindMail((MailViewHolder) holder);
    }
}
