/*
 * Holds the three conversation lists shown to the user (Active, New and Charm) and pages each one
 * in from the chat service. Each list has its own continuation token and in-progress flag. refresh
 * and loadMore run the three fetches one after another, each starting only when the previous one
 * reported success; refreshActive, refreshNew and refreshCharm reload a single list from its first
 * page. Each page is converted in parseConversations, which also stores the profiles and keeps a
 * running unread total, and then replaces or is merged into its list. updateConversation moves a
 * changed conversation to the top of the list its filter names.
 */
package dk.telmemex.app.conversation;

import android.os.Handler;
import android.os.Looper;

import dk.telmemex.app.App;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.conversation.Conversation.ConversationFilter;
import dk.telmemex.app.network.rest.ChatService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.util.Callback;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationsManager {
    private static final String TAG = "ConversationsManager";
    /**
     * Returned as they are by the getters, so callers see and share the live lists.
     */
    private final List<Conversation> mActiveConversations = new ArrayList<>();
    private final List<Conversation> mNewConversations = new ArrayList<>();
    private final List<Conversation> mCharmConversations = new ArrayList<>();
    private final ChatService chatService;
    private final ProfileRepository profileRepository;
    /**
     * Per-list paging cursor. Null means the list has not been loaded or was reset, empty means
     * the last page has arrived, and anything else is sent to fetch the next page.
     */
    private String mActiveContinuationToken = null;
    private String mNewContinuationToken = null;
    private String mCharmContinuationToken = null;
    /**
     * Set while that list's request is outstanding. While it is set, another fetch of the same
     * list reports success without sending a request.
     */
    boolean mActiveCallInProgress = false;
    boolean mNewCallInProgress = false;
    boolean mCharmCallInProgress = false;
    /**
     * Running total of unseen latest messages across every page parsed so far. parseConversations
     * adds to it and markAsRead subtracts from it.
     */
    private int mUnreadCount = 0;

    public ConversationsManager(ChatService chatService, ProfileRepository profileRepository) {
        this.chatService = chatService;
        this.profileRepository = profileRepository;
    }

    public void clear() {

    }

    public List<Conversation> getActiveConversations(){
        return mActiveConversations;
    }

    public List<Conversation> getNewConversations(){
        return mNewConversations;
    }

    public List<Conversation> getCharmConversations(){
        return mCharmConversations;
    }

    /**
     * Builds a new list on each call in the order Active, New, Charm; changing it does not touch
     * the stored lists.
     */
    public List<Conversation> getAllConversations() {
        List<Conversation> all = new ArrayList<>();
        all.addAll(mActiveConversations);
        all.addAll(mNewConversations);
        all.addAll(mCharmConversations);
        return all;
    }

    /**
     * Returns the first conversation with the id, searching in that same order, or null when none
     * matches.
     */
    public Conversation findConversation(String chatId) {
        for (Conversation item : getAllConversations()) {
            if (StringUtils.equalsNullSafe(chatId, item.getId())) {
                return item;
            }
        }

        return null;
    }


    /**
     * Restarts all three lists from their first pages.
     */
    public void refresh(Callback<Void, Throwable> callback) {
        refreshAll(callback, true);
    }

    /**
     * Asks each list for its next page; a list whose token is already empty is left as it is.
     */
    public void loadMore(Callback<Void, Throwable> callback) {
        refreshAll(callback, false);
    }

    /**
     * Chains fetchActive, fetchNew and fetchCharm so each starts only after the one before
     * succeeds. The first error goes straight to the caller and the remaining lists are not
     * fetched. The caller's success arrives only after Charm finishes, and a null callback is
     * allowed.
     */
    private void refreshAll(final Callback<Void, Throwable> callback, final boolean shouldClear) {
        fetchActive(new Callback<Void, Throwable>() {
            @Override
            public void onError(Throwable t) {
                handleError(t);
            }

            @Override
            public void onSuccess(Void v) {
                handleSuccess(v);
            }

            public void handleError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }

            public void handleSuccess(Void v) {
                fetchNew(new Callback<Void, Throwable>() {
                    @Override
                    public void onError(Throwable t) {
                        handleError(t);
                    }

                    @Override
                    public void onSuccess(Void v) {
                        handleSuccess(v);
                    }

                    public void handleError(Throwable t) {
                        if (callback != null) {
                            callback.onError(t);
                        }
                    }

                    public void handleSuccess(Void v) {
                        fetchCharm(new Callback<Void, Throwable>() {
                            @Override
                            public void onError(Throwable t) {
                                handleError(t);
                            }

                            @Override
                            public void onSuccess(Void v) {
                                handleSuccess(v);
                            }

                            public void handleError(Throwable t) {
                                if (callback != null) {
                                    callback.onError(t);
                                }
                            }

                            public void handleSuccess(Void v) {
                                if (callback != null) {
                                    callback.onSuccess(v);
                                }
                            }
                        }, shouldClear);
                    }
                }, shouldClear);
            }
        }, shouldClear);
    }

    /**
     * Reloads only the Active list from its first page.
     */
    public void refreshActive(Callback<Void, Throwable> callback) {
        fetchActive(callback, true);
    }

    /**
     * Fetches one page of Active conversations. fetchNew and fetchCharm follow the same steps for
     * their own list, token and flag.
     */
    private void fetchActive(final Callback<Void, Throwable> callback, final boolean clear) {
        // While a fetch is already running, this call reports success at once, so the caller
        // cannot tell it apart from a finished fetch.
        if (mActiveCallInProgress) {
            if (callback != null) {
                callback.onSuccess(null);
            }

            return;
        }

        mActiveCallInProgress = true;

        Handler handler = new Handler(Looper.getMainLooper());

        // A task is scheduled on the main thread 10 seconds later, whether or not the request
        // below is sent.
        handler.postDelayed(ActiveCallTimeoutTask.create(this), 10000);

        // A null token means a fresh load, so the list is emptied now and stays empty until the
        // response arrives. An empty token without clear means all pages are loaded, so the call
        // ends with success.
        if (mActiveContinuationToken == null) {
            mActiveConversations.clear();
        } else if (mActiveContinuationToken.isEmpty() && !clear) {
            mActiveCallInProgress = false;
            if (callback != null) {
                callback.onSuccess(null);
            }

            return;
        }

        // clear forces the request to start at the first page, and the response then replaces the
        // list instead of merging into it.
        if (clear) {
            mActiveContinuationToken = null;
        }

        chatService.getConversations("Active", mActiveContinuationToken)
                .enqueue(new ServiceCallback<ChatService.ChatRoomPage>() {
                    @Override
                    public void onSuccess(ChatService.ChatRoomPage response) {
                        Logger.debug(TAG, "Fetching active messages success");

                        // Read before the next line overwrites the token; this is what tells a
                        // first page from a later one.
                        boolean initialFetch = mActiveContinuationToken == null;

                        mActiveContinuationToken = response.continuationToken;

                        List<Conversation> conversations = parseConversations(response, ConversationFilter.Active);

                        // A first page replaces the list; later pages are merged with it by chat
                        // id.
                        if (initialFetch) {
                            mActiveConversations.clear();
                            mActiveConversations.addAll(conversations);
                        } else {
                            List<Conversation> merged = mergeConversations(mActiveConversations, conversations);

                            mActiveConversations.clear();
                            mActiveConversations.addAll(merged);
                        }

                        if (callback != null) {
                            callback.onSuccess(null);
                        }

                        // The flag is cleared only after the callback runs, so a callback that
                        // starts this same fetch again gets an immediate success without a
                        // request.
                        mActiveCallInProgress = false;
                    }

                    @Override
                    public void onError(ServiceCallback.ServiceErrorType errorType, int status, Throwable error) {
                        Logger.error(TAG, "Fetching active messages failed");

                        if (callback != null) {
                            callback.onError(error);
                        }

                        // Also cleared on failure, so the next call can try again with the
                        // unchanged token.
                        mActiveCallInProgress = false;
                    }
                });
    }

    public void refreshNew(Callback<Void, Throwable> callback) {
        fetchNew(callback, true);
    }

    /**
     * Same steps as fetchActive for the New list, its token and its flag.
     */
    private void fetchNew(final Callback<Void, Throwable> callback, final boolean clear) {
        if (mNewCallInProgress) {
            if (callback != null) {
                callback.onSuccess(null);
            }

            return;
        }

        mNewCallInProgress = true;

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(NewCallTimeoutTask.create(this), 10000);

        if (mNewContinuationToken == null) {
            mNewConversations.clear();
        } else if (mNewContinuationToken.isEmpty() && !clear) {
            mNewCallInProgress = false;
            if (callback != null) {
                callback.onSuccess(null);
            }

            return;
        }

        if (clear) {
            mNewContinuationToken = null;
        }

        chatService.getConversations("New", mNewContinuationToken)
                .enqueue(new ServiceCallback<ChatService.ChatRoomPage>() {
                    @Override
                    public void onSuccess(ChatService.ChatRoomPage response) {
                        Logger.debug(TAG, "Fetching new messages success");

                        boolean initialFetch = mNewContinuationToken == null;

                        mNewContinuationToken = response.continuationToken;

                        List<Conversation> conversations = parseConversations(response, ConversationFilter.New);

                        if (initialFetch) {
                            mNewConversations.clear();
                            mNewConversations.addAll(conversations);
                        } else {
                            List<Conversation> merged = mergeConversations(mNewConversations, conversations);

                            mNewConversations.clear();
                            mNewConversations.addAll(merged);
                        }

                        if (callback != null) {
                            callback.onSuccess(null);
                        }

                        mNewCallInProgress = false;
                    }

                    @Override
                    public void onError(ServiceCallback.ServiceErrorType errorType, int status, Throwable error) {
                        Logger.error(TAG, "Fetching new messages failed", error);

                        if (callback != null) {
                            callback.onError(error);
                        }

                        mNewCallInProgress = false;
                    }
                });
    }

    public void refreshCharm(Callback<Void, Throwable> callback) {
        fetchCharm(callback, true);
    }

    /**
     * Same steps as fetchActive for the Charm list, its token and its flag.
     */
    private void fetchCharm(final Callback<Void, Throwable> callback, final boolean clear) {
        if (mCharmCallInProgress) {
            if (callback != null) {
                callback.onSuccess(null);
            }

            return;
        }

        mCharmCallInProgress = true;

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(CharmCallTimeoutTask.create(this), 10000);

        if (mCharmContinuationToken == null) {
            mCharmConversations.clear();
        } else if (mCharmContinuationToken.isEmpty() && !clear) {
            mCharmCallInProgress = false;
            if (callback != null) {
                callback.onSuccess(null);
            }

            return;
        }

        if (clear) {
            mCharmContinuationToken = null;
        }

        chatService.getConversations("Charm", mCharmContinuationToken)
                .enqueue(new ServiceCallback<ChatService.ChatRoomPage>() {
                    @Override
                    public void onSuccess(ChatService.ChatRoomPage response) {
                        Logger.debug(TAG, "Fetching charm messages success");

                        boolean initialFetch = mCharmContinuationToken == null;

                        mCharmContinuationToken = response.continuationToken;

                        List<Conversation> conversations = parseConversations(response, ConversationFilter.Charm);

                        if (initialFetch) {
                            mCharmConversations.clear();
                            mCharmConversations.addAll(conversations);
                        } else {
                            List<Conversation> merged = mergeConversations(mCharmConversations, conversations);

                            mCharmConversations.clear();
                            mCharmConversations.addAll(merged);
                        }

                        if (callback != null) {
                            callback.onSuccess(null);
                        }

                        mCharmCallInProgress = false;
                    }

                    @Override
                    public void onError(ServiceCallback.ServiceErrorType errorType, int status, Throwable error) {
                        Logger.error(TAG, "Fetching charm messages failed", error);

                        if (callback != null) {
                            callback.onError(error);
                        }

                        mCharmCallInProgress = false;
                    }
                });
    }

    /**
     * Combines two pages by chat id through a HashSet. newItems go in first, and adding an equal
     * element to a HashSet keeps the one already there, so a chat present in both keeps its newly
     * fetched copy. For example, existing [A(old), B] and new [A(new), C] give A(new), B and C.
     * The result follows HashSet iteration order, not the order of either list.
     */
    private List<Conversation> mergeConversations(List<Conversation> existing, List<Conversation> newItems) {
        Set<Conversation> merged = new HashSet<>();
        merged.addAll(newItems);
        merged.addAll(existing);

        List<Conversation> mergedList = new ArrayList<>();
        mergedList.addAll(merged);

        return mergedList;
    }

    /**
     * Removes any copy of the conversation by id from all three lists, then puts it first in the
     * list its filter names. A conversation with the Unknown filter ends up in none of them, and
     * filter must not be null.
     */
    public void updateConversation(Conversation conversation) {
        for (Conversation item : mActiveConversations) {
            if (StringUtils.equalsNullSafe(conversation.getId(), item.getId())) {
                // Only the first match per list is removed, and leaving the loop right after the
                // removal avoids iterating over a list that was just changed.
                mActiveConversations.remove(item);

                break;
            }
        }

        for (Conversation item : mNewConversations) {
            if (StringUtils.equalsNullSafe(conversation.getId(), item.getId())) {
                mNewConversations.remove(item);

                break;
            }
        }

        for (Conversation item : mCharmConversations) {
            if (StringUtils.equalsNullSafe(conversation.getId(), item.getId())) {
                mCharmConversations.remove(item);

                break;
            }
        }

        if (conversation.filter.equals(ConversationFilter.Active)) {
            mActiveConversations.add(0, conversation);
        } else if (conversation.filter.equals(ConversationFilter.New)) {
            mNewConversations.add(0, conversation);
        } else if (conversation.filter.equals(ConversationFilter.Charm)) {
            mCharmConversations.add(0, conversation);
        }
    }

    /**
     * Turns one service page into conversations for the given filter, skipping rooms that have no
     * user.
     */
    private List<Conversation> parseConversations(ChatService.ChatRoomPage response, ConversationFilter filter) {
        List<Conversation> items = new ArrayList<>();

        for (ChatService.ChatRoom chatroom : response.items) {
            if (chatroom.user != null) {
                // The profile is copied with the room's chat id set and stored in the repository
                // before the conversation is built.
                RecommendedProfile user = chatroom.user.toBuilder()
                        .setChatId(chatroom.chatId)
                        .build();

                //Make sure profile information is up to date
                profileRepository.addProfile(user);

                ChatMessage latestMessage = null;

                if (chatroom.latestChatMessage != null) {
                    latestMessage = chatroom.latestChatMessage.toMessage(user.getId());

                    // The running total grows only when a latest message exists and is unseen. The
                    // conversation's own unread flag below follows isLatestChatUnseen even when
                    // there is no message.
                    mUnreadCount += chatroom.isLatestChatUnseen ? 1 : 0;
                }

                items.add(new Conversation(chatroom.chatId, user, latestMessage, filter, chatroom.isLatestChatUnseen ? 1 : 0));
            }
        }

        //Notify the app about unread conversations
        if (mUnreadCount > 0) {
            // Checks the running total, not this page, so as long as any unread count remains,
            // every parsed page triggers a main-screen refresh.
            App.getApi().getWebSocketMessageHandler().refreshMainScreen();
        }

        return items;
    }

    /**
     * Subtracts the conversation's 0 or 1 before clearing its flag; in the reverse order it would
     * always subtract 0. With a total of 3 and an unread chat, the total becomes 2.
     */
    public void markAsRead(Conversation conversation) {
        mUnreadCount -= conversation.getUnreadCount();

        conversation.isUnread = false;

    }

    /**
     * Answers from the per-conversation flags in the three lists, not from mUnreadCount.
     */
    public boolean hasUnread() {
        for (Conversation conversation : mActiveConversations) {
            if (conversation.isUnread) {
                return true;
            }
        }

        for (Conversation conversation : mNewConversations) {
            if (conversation.isUnread) {
                return true;
            }
        }

        for (Conversation conversation : mCharmConversations) {
            if (conversation.isUnread) {
                return true;
            }
        }

        return false;
    }
}
