/*
 * Shows one filtered list of conversations: Active, New or Charm, chosen by the argument set in
 * newInstance. Server loads go through ConversationsManager and run only when reloadIfStale finds
 * the list empty, never loaded or older than the cache time. Each load callback, and each resume,
 * calls refreshList. refreshList posts UpdateListRunnable, which reads the manager's cached list
 * for this category, sorts it into the adapter and switches between the list and the empty state.
 * A click opens ChatActivity, and its result either removes a trashed or blocked user's rows or
 * reloads the New and Charm lists.
 */
package dk.telmemex.app.ui.main.chat.conversations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.conversation.ChatMessage;
import dk.telmemex.app.conversation.Conversation;
import dk.telmemex.app.conversation.Conversation.ConversationFilter;
import dk.telmemex.app.conversation.ConversationsManager;
import dk.telmemex.app.ui.main.chat.ChatActivity;
import dk.telmemex.app.ui.main.chat.ChatBaseScreen;
import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.Callback;
import dk.telmemex.app.util.ExtrasHelper;

import java.util.List;

public class ConversationListFragment extends ChatBaseScreen
        implements ConversationViewHolder.Listener {

    private static final String ARG_CATEGORY = "ConversationsListFragment.argCategory";
    private static final String STATE_LAST_LIST_DOWNLOAD_TIME =
            "ConversationsListFragment.lastListDownloadTime";
    /**
     * Fifteen seconds, the age after which reloadIfStale fetches the list again.
     */
    private static final long CACHE_TIME_MILLIS = 15 * 1000;
    private static final int REQUEST_CODE_CONVERSATION = 1823;

    private ContentLoadingProgressBar progressBar;
    LinearLayout emptyState;
    RecyclerView conversationList;
    ConversationListAdapter adapter;

    private ConversationFilter category;
    private ConversationsManager conversationsManager;
    /**
     * Zero means no successful load has been recorded, which forces a load on the next
     * reloadIfStale.
     */
    private long lastDownloadTime = 0;
    /**
     * Both outcomes hide the progress bar and redraw from cached data. Only success stamps
     * lastDownloadTime, so after a failed first load the time stays zero and the next
     * reloadIfStale tries again.
     */
    private final Callback<Void, Throwable> loadCallback = new Callback<Void, Throwable>() {
        @Override
        public void onSuccess(Void nothing) {
            lastDownloadTime = System.currentTimeMillis();
            progressBar.hide();
            refreshList();
            getNavigator().showChatTab();
        }

        @Override
        public void onError(Throwable error) {
            progressBar.hide();
            refreshList();
            getNavigator().showChatTab();
        }
    };

    public static ConversationListFragment newInstance(ConversationFilter category) {
        ConversationListFragment fragment = new ConversationListFragment();
        ExtrasHelper.putEnum(fragment, ARG_CATEGORY, category);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument falls back to Unknown, which is rejected at once, so category is
        // always a real filter after onCreate.
        category = ExtrasHelper.getEnum(this, ARG_CATEGORY, ConversationFilter.Unknown);
        if (category.equals(ConversationFilter.Unknown)) {
            throw new EnumConstantNotPresentException(ConversationFilter.class, category.name());
        }

        conversationsManager = App.getSession().getManager().getConversations();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view =
                (ViewGroup) inflater.inflate(R.layout.conversations_list_fragment, container, false);
        // Restores the last load time so that recreating the view does not count as never loaded.
        lastDownloadTime = BundleUtils.getLongOr(savedInstanceState, STATE_LAST_LIST_DOWNLOAD_TIME, 0L);
        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.conversations_progress);
        emptyState = (LinearLayout) view.findViewById(R.id.conversations_list_empty_state);
        conversationList = (RecyclerView) view.findViewById(R.id.conversations_list);
        conversationList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConversationListAdapter(this);
        conversationList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the manager's cache only; no server request starts here.
        refreshList();
    }

    public void refreshList() {
        // The same runnable is posted twice, once on the next loop and once after 200 ms, so the
        // list is rebuilt from cache twice.
        Runnable runnable = UpdateListRunnable.create(this);
        conversationList.post(runnable);
        conversationList.postDelayed(runnable, 200L);
    }

    // Newest last message first; conversations without messages go last.
    static int compareByLastMessage(Conversation first, Conversation second) {
        // Orders conversations newest last message first. For example, timestamps 2000 and 1000
        // give -1, so the first sorts ahead.
        ChatMessage firstMessage = first.lastMessage;
        ChatMessage secondMessage = second.lastMessage;
        // A missing message counts as -1, which sorts after any non-negative timestamp.
        long firstTime = firstMessage != null ? firstMessage.getTimestamp() : -1L;
        long secondTime = secondMessage != null ? secondMessage.getTimestamp() : -1L;
        if (firstTime == secondTime) {
            return 0;
        }
        return firstTime > secondTime ? -1 : 1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_LAST_LIST_DOWNLOAD_TIME, lastDownloadTime);
    }

    @Override
    public void reloadIfStale() {
        // adapter is null until onCreateView, so calls made before that do nothing.
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                loadConversations();
            } else if (lastDownloadTime == 0L) {
                loadConversations();
            } else if (lastDownloadTime + CACHE_TIME_MILLIS < System.currentTimeMillis()) {
                loadConversations();
            }
        }
    }

    @Override
    public void redraw() {
        // Waits 300 ms, then runs RefreshRunnable, which calls refreshList; no server request
        // starts.
        conversationList.postDelayed(RefreshRunnable.create(this), 300L);
    }

    /**
     * The progress bar stays visible until loadCallback hides it on either outcome.
     */
    private void loadConversations() {
        progressBar.show();
        switch (category) {
            case Active:
                conversationsManager.refreshActive(loadCallback);
                break;
            case New:
                conversationsManager.refreshNew(loadCallback);
                break;
            case Charm:
                conversationsManager.refreshCharm(loadCallback);
                break;
            default:
                // Reached only for filters other than the three listed. Such a category would then
                // fail in getConversations.
                conversationsManager.refresh(loadCallback);
        }
    }

    /**
     * UpdateListRunnable sorts the list returned here in place.
     */
    final List<Conversation> getConversations() {
        List<Conversation> conversations;
        switch (category) {
            case Active:
                conversations = conversationsManager.getActiveConversations();
                break;
            case New:
                conversations = conversationsManager.getNewConversations();
                break;
            case Charm:
                conversations = conversationsManager.getCharmConversations();
                break;
            default:
                throw new EnumConstantNotPresentException(ConversationFilter.class, category.name());
        }
        return conversations;
    }

    @Override
    public void onConversationClicked(@NonNull Conversation conversation) {
        ExtrasHelper.requireNonNull(conversation);
        Intent intent = ChatActivity.createIntent(getContext(), conversation, conversation.participant);
        // The request code lets onActivityResult pick out the result of this chat.
        startActivityForResult(intent, REQUEST_CODE_CONVERSATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, before the request code and result are checked.
        getNavigator().showChatTab();
        if (requestCode == REQUEST_CODE_CONVERSATION && resultCode == Activity.RESULT_OK) {
            // A trashed or blocked user is removed from the rows locally, without a reload. Both
            // extras must be present.
            if (data != null &&
                    data.getBooleanExtra(ChatActivity.RESULT_USER_TRASHED_OR_BLOCKED, false) &&
                    data.hasExtra(ChatActivity.RESULT_OTHER_USER_ID)) {
                String userId = data.getStringExtra(ChatActivity.RESULT_OTHER_USER_ID);
                adapter.removeConversationsWith(userId);
            } else if (category == ConversationFilter.New || category == ConversationFilter.Charm) {
                loadConversations();
            }
        }
    }
}
