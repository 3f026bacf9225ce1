/*
 * Shows one chat between the signed-in user and otherUser, and sends new text and image messages.
 * onCreate registers with the ChatManager and resolves a chat id, creating a chat room on the
 * server first if there is none. openConversation then builds the input controller and loads the
 * first page. ChatManager and the input controller call back into the public methods below to fill
 * the ChatMessageAdapter, prepend older pages, mark failed sends and stop older-page loading. The
 * fields conversation and inputController stay null until a chat id is known, and several methods
 * check them for that reason.
 */
package dk.telmemex.app.ui.main.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badoo.chateau.ui.chat.input.ChatInputContract;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.conversation.ChatManager;
import dk.telmemex.app.conversation.ChatMessage;
import dk.telmemex.app.conversation.Conversation;
import dk.telmemex.app.conversation.ConversationsManager;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.ChatService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.ui.camera.CameraActivity;
import dk.telmemex.app.ui.camera.TrackingState;
import dk.telmemex.app.ui.main.browser.BrowserProfileActivity;
import dk.telmemex.app.ui.settings.SubscriptionActivity;
import dk.telmemex.app.ui.widget.AvatarView;
import dk.telmemex.app.util.Callback;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.ImageUtils;

import java.util.List;

/**
 * One chat with another user: its messages, oldest first, older pages loaded when scrolled to the
 * top, and the input to send text and images. Opened from a conversation row or from a profile.
 * When a chat room does not exist yet, one is created before anything can be sent.
 *
 * It always finishes with RESULT_OK, carrying "OTHER_USER_ID" and "USER_TRASHED_OR_BLOCKED", the
 * latter true when the other user was trashed or blocked from the profile opened from here.
 */
public class ChatActivity extends BaseActivity {
    private static final String TAG = "ChatActivity";

    /**
     * Extra keys are prefixed with TAG so they cannot collide with other activities' extras. The
     * RESULT keys are public, plain strings that callers read back.
     */
    private static final String EXTRA_CHAT_ID = TAG + ".extraChatId";
    private static final String EXTRA_OTHER_USER = TAG + ".extraOtherUser";
    private static final String EXTRA_OPENED_FROM_PROFILE = TAG + ".extraOpenedFromProfile";

    public static final String RESULT_USER_TRASHED_OR_BLOCKED = "USER_TRASHED_OR_BLOCKED";
    public static final String RESULT_OTHER_USER_ID = "OTHER_USER_ID";

    /**
     * Each request code routes its result in onActivityResult. The camera and gallery codes both
     * end in sendImage.
     */
    private static final int REQUEST_PROFILE = 1;
    private static final int REQUEST_IMAGE_FROM_GALLERY = 2;
    private static final int REQUEST_IMAGE_FROM_CAMERA = 3;

    /**
     * Same as the four-argument form with openedFromProfile false, so tapping the header opens the
     * profile.
     */
    public static Intent createIntent(Context context, @Nullable Conversation conversation, @NonNull RecommendedProfile otherUser) {
        return createIntent(context, conversation, otherUser, false);
    }

    /**
     * @param conversation the conversation, or null to use the chat id of the profile, if any.
     * @param openedFromProfile true when the profile of otherUser is the screen below, so the
     *                          header leads back to it instead of opening it again.
     */
    public static Intent createIntent(Context context, @Nullable Conversation conversation, @NonNull RecommendedProfile otherUser, boolean openedFromProfile) {
        // Fails at once if otherUser is missing, because every screen method reads it without a
        // null check.
        ExtrasHelper.requireNonNull(otherUser);

        Intent intent = new Intent(context, ChatActivity.class);
        // A Conversation cannot travel in an intent; its chat id finds it again.
        intent.putExtra(EXTRA_CHAT_ID, conversation != null ? conversation.getId() : otherUser.getChatId());
        intent.putExtra(EXTRA_OTHER_USER, otherUser);
        intent.putExtra(EXTRA_OPENED_FROM_PROFILE, openedFromProfile);
        return intent;
    }

    private RecommendedProfile otherUser;
    private boolean openedFromProfile;
    /**
     * Null while a chat room is being created. The scroll listener and onResume check it for this
     * reason.
     */
    private Conversation conversation;

    private ChatManager chatManager;
    private ConversationsManager conversationsManager;
    private ChatService chatService;

    private View progressBar;
    private RecyclerView messageList;
    private LinearLayoutManager layoutManager;
    private ChatMessageAdapter adapter;
    private ViewGroup inputWrapper;
    private ChatInputController inputController;

    /**
     * True while a page of messages is being fetched, so scrolling asks for one page at a time.
     */
    private boolean loadingMessages = false;
    /**
     * Lets openConversation, which may run after an asynchronous room creation, know whether
     * onResume has already passed.
     */
    private boolean resumed = false;

    private final RecyclerView.OnScrollListener olderMessagesListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only an upward scroll that reaches the oldest shown message asks for more.
            if (dy < 0 && !loadingMessages && conversation != null && layoutManager.findFirstVisibleItemPosition() == 0) {
                loadMessages();
            }
        }
    };

    /**
     * Both actions return through onActivityResult, where an image path is taken from the result
     * and sent.
     */
    private final ChatInputContract.MediaActionListener mediaCaptureListener = new ChatInputContract.MediaActionListener() {
        @Override
        public void pickImageFromGallery() {
            startActivityForResult(ImageUtils.createGetContentIntent(), REQUEST_IMAGE_FROM_GALLERY);
        }

        @Override
        public void takePhoto() {
            startActivityForResult(CameraActivity.createIntent(ChatActivity.this, TrackingState.CHAT), REQUEST_IMAGE_FROM_CAMERA);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate, because inflateContent uses them.
        otherUser = ExtrasHelper.getSerializable(this, EXTRA_OTHER_USER);
        openedFromProfile = getIntent().getBooleanExtra(EXTRA_OPENED_FROM_PROFILE, false);

        // Fetched before super.onCreate, so onDestroy finds chatManager set even when the activity
        // leaves early.
        chatManager = App.getSession().getManager().getChatManager();
        conversationsManager = App.getSession().getManager().getConversations();
        chatService = App.getRestClient().getChatService();

        super.onCreate(savedInstanceState);

        // BaseActivity skips inflateContent and leaves for onboarding when there is no account.
        if (messageList == null) {
            return;
        }

        // The manager keeps the paging of the last chat; this chat starts from its newest page.
        chatManager.clearChatSession();
        // Registers this activity, so the manager can call setChatMessages, addMessage and the
        // other public callbacks below.
        chatManager.setChatActivity(this);

        String chatId = getIntent().getStringExtra(EXTRA_CHAT_ID);
        // Empty when no conversation was passed and the profile has no chat id. The room must be
        // created first.
        if (TextUtils.isEmpty(chatId)) {
            createChatRoom();
        } else {
            openConversation(chatId);
        }
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.chat_activity, container);

        View header = root.findViewById(R.id.chat_activity_header);
        // What a header tap does depends on openedFromProfile; see openProfile.
        header.setOnClickListener(v -> openProfile());

        AvatarView avatarView = (AvatarView) root.findViewById(R.id.chat_activity_avatarview);
        avatarView.setAvatar(otherUser.getAvatarUrl());
        avatarView.setOnlineStatus(otherUser.isOnline(), false);
        ((TextView) root.findViewById(R.id.chat_activity_name_textview)).setText(otherUser.getName());

        progressBar = root.findViewById(R.id.chat_activity_progressbar);
        // Stays visible until the first page loads, fails to load, or room creation fails.
        progressBar.setVisibility(View.VISIBLE);

        adapter = new ChatMessageAdapter();
        layoutManager = new LinearLayoutManager(this);
        // The newest message sits at the bottom, above the input.
        layoutManager.setStackFromEnd(true);
        messageList = (RecyclerView) root.findViewById(R.id.chat_activity_recyclerview);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
        messageList.addOnScrollListener(olderMessagesListener);

        // Kept empty until openConversation builds a ChatInputController in it, so nothing can be
        // typed before a chat id exists.
        inputWrapper = (ViewGroup) root.findViewById(R.id.chat_activity_input_wrapper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // When the room is still being created, openConversation does this once it has the id.
        if (conversation != null) {
            onConversationShown();
        }
    }

    @Override
    protected void onPause() {
        // Cleared first, so an openConversation arriving while paused waits for onResume.
        resumed = false;
        // Tells the server no chat is on screen any more.
        App.getApi().sendPing();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes setChatActivity. It also runs after an early return from onCreate, where
        // setChatActivity was never called.
        if (chatManager != null) {
            chatManager.detachActivity();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open bottom sheet takes the back press first. Only a second press leaves the chat.
        if (isBottomSheetExpanded()) {
            hideBottomSheet();
        } else {
            finishWithResult(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled requests from the profile, camera or gallery change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PROFILE:
                // Trashing or blocking the user ends the chat as well.
                if (data.getBooleanExtra(RESULT_USER_TRASHED_OR_BLOCKED, false)) {
                    finishWithResult(true);
                }
                break;

            case REQUEST_IMAGE_FROM_GALLERY:
                // The gallery returns a content uri. It is turned into a file path here, and
                // sendImage reports a path that could not be resolved.
                sendImage(ImageUtils.resolveImagePath(this, data.getData()));
                break;

            case REQUEST_IMAGE_FROM_CAMERA:
                // The camera screen returns the path of the taken picture under this key.
                sendImage(data.getStringExtra("IMAGE_URL_EXTRA"));
                break;

            default:
                break;
        }
    }

    /**
     * The result is RESULT_OK even on a plain back press, with the flag telling the caller whether
     * to drop this user.
     */
    private void finishWithResult(boolean userTrashedOrBlocked) {
        Intent data = new Intent();
        data.putExtra(RESULT_USER_TRASHED_OR_BLOCKED, userTrashedOrBlocked);
        data.putExtra(RESULT_OTHER_USER_ID, otherUser.getId());

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Opened from that profile, the header goes back to it. Otherwise the profile is opened, and
     * going back there returns here.
     */
    final void openProfile() {
        if (openedFromProfile) {
            finishWithResult(false);
        } else {
            // Opened for a result, so trashing or blocking there reaches onActivityResult and
            // closes this chat too.
            BrowserProfileActivity.Params params = new BrowserProfileActivity.Params(otherUser, null, true);
            startActivityForResult(BrowserProfileActivity.newIntent(this, params), REQUEST_PROFILE);
        }
    }

    // Conversation

    private void openConversation(@NonNull String chatId) {
        // A conversation the manager already knows is reused, so marking it read also updates the
        // copy in the lists. An unknown id gets a new Conversation with filter Unknown.
        Conversation known = conversationsManager.findConversation(chatId);
        conversation = known != null
                ? known
                : new Conversation(chatId, otherUser, null, Conversation.ConversationFilter.Unknown, 0);

        // Created only here, once a chat id exists. addSentMessage checks it for null, for sends
        // that come before this point.
        inputController = new ChatInputController(this, chatManager, otherUser.getId(), inputWrapper, mediaCaptureListener, this);

        // Before onResume, onResume does this itself.
        if (resumed) {
            onConversationShown();
        }
        // Loads the first page. The progress bar shown by inflateContent is hidden in the
        // callback.
        loadMessages();
    }

    /**
     * The profile has no chat yet: the room is created first, and the chat opens on its id.
     */
    private void createChatRoom() {
        chatService.createChatRoom(new ChatService.CreateChatRoomRequest(otherUser.getId()))
                .enqueue(new ServiceCallback<ChatService.ChatRoom>() {
                    @Override
                    public void onSuccess(ChatService.ChatRoom room) {
                        // The answer may arrive after the user has left. A finishing activity does
                        // not open the chat or touch its views.
                        if (!isFinishing()) {
                            openConversation(room.chatId);
                        }
                    }

                    @Override
                    public void onError(ServiceCallback.ServiceErrorType errorType, int status, Throwable error) {
                        Logger.error(TAG, "Creating chat room failed: " + errorType, error);

                        if (!isFinishing()) {
                            // The progress bar is hidden, but the chat stays without an input,
                            // because no chat id was obtained.
                            progressBar.setVisibility(View.GONE);
                            showError(TAG, errorType, error);
                        }
                    }
                });
    }

    /**
     * While the chat is on screen the server knows it, and its messages count as read.
     */
    private void onConversationShown() {
        // Paired with the sendPing in onPause, which runs when the chat leaves the screen.
        App.getApi().sendText(conversation.getId());
        conversationsManager.markAsRead(conversation);
    }

    private void loadMessages() {
        // Set before the request, so further upward scrolls do not start a second page while this
        // one is pending.
        loadingMessages = true;

        chatManager.loadMessages(conversation, new Callback<Void, Throwable>() {
            @Override
            public void onSuccess(Void nothing) {
                // Both outcomes clear the flag. A failed page can be asked for again by scrolling
                // up.
                loadingMessages = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable error) {
                loadingMessages = false;
                progressBar.setVisibility(View.GONE);
                Logger.error(TAG, "Loading messages failed", error);

                if (!isFinishing()) {
                    showError(TAG, getString(R.string.DEFAULT_ERROR_MESSAGE));
                }
            }
        });
    }

    // Sending

    private void sendImage(@Nullable String imagePath) {
        // Covers a gallery uri that resolved to no path and a camera result without a path.
        if (TextUtils.isEmpty(imagePath)) {
            showError(TAG, getString(R.string.DEFAULT_ERROR_MESSAGE));
            return;
        }

        ChatMessage message = ChatMessage.createImageMessage(otherUser.getId(), imagePath);
        // The message is shown before it is sent. If sending fails, onMessageFailed marks it
        // through the adapter by its id.
        addSentMessage(message);
        chatManager.sendMessage(this, message);
    }

    public void showPlusAccountRequired() {
        // The button opens the subscription screen. The chat stays open underneath.
        showInfo(getString(R.string.ERROR_PLUS_ACCOUNT_REQUIRED),
                getString(R.string.ERROR_PLUS_ACCOUNT_REQUIRED_BUTTON),
                v -> startActivity(SubscriptionActivity.createIntent(this)));
    }

    // Called by SendClickListener and ChatManager

    /**
     * Shows a message the user just sent and empties the input.
     */
    public void addSentMessage(ChatMessage message) {
        // Also used when the server returns a sent message. If its id matches one already shown,
        // the adapter replaces it in place.
        addMessage(message);

        if (inputController != null) {
            inputController.resetInput();
        }
    }

    /**
     * Shows a new message at the bottom and scrolls to it.
     */
    public void addMessage(ChatMessage message) {
        // The position is the end of the list for a new id, or the old index when the id was
        // already shown.
        int position = adapter.addMessage(message);
        messageList.scrollToPosition(position);
    }

    /**
     * The first page of the chat: the newest messages.
     */
    public void setChatMessages(List<ChatMessage> messages) {
        adapter.setMessages(messages);

        // Skipped for an empty chat, where the last index would be -1.
        if (adapter.getItemCount() > 0) {
            messageList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void addOlderMessages(List<ChatMessage> messages) {
        adapter.addOlderMessages(messages);
    }

    /**
     * The oldest messages are shown, so scrolling up asks for nothing more.
     */
    public void detachScrollListener() {
        // Nothing in this activity adds the listener back, so older pages stop for as long as this
        // chat is open.
        messageList.removeOnScrollListener(olderMessagesListener);
    }

    /**
     * @param errorType null when the message failed before reaching the server.
     */
    public void onMessageFailed(ChatMessage message, @Nullable ServiceCallback.ServiceErrorType errorType) {
        // Marks the message only if it is shown. The error is reported either way.
        adapter.setFailed(message);

        if (errorType != null) {
            showError(TAG, errorType);
        } else {
            showError(TAG, getString(R.string.DEFAULT_ERROR_MESSAGE));
        }
    }
}
