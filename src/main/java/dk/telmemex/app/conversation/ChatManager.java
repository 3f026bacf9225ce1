/*
 * Keeps the state of one open chat and moves its messages between the chat service and an attached
 * ChatActivity. loadMessages pages older messages in through a stored continuation token. Each
 * page is converted in showMessages and handed to the activity, either as the first batch or as
 * older messages. sendMessage posts text directly or prepares an image part first, and trackSend
 * reports a failed send back to the activity. Every call into the activity checks that one is
 * attached, so replies that arrive after detachActivity or reset reach no screen.
 */
package dk.telmemex.app.conversation;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.badoo.chateau.data.models.payloads.ImagePayload;
import com.badoo.chateau.data.models.payloads.TextPayload;

import dk.telmemex.app.AppSession;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.ChatService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.main.chat.ChatActivity;
import dk.telmemex.app.util.Callback;
import dk.telmemex.app.util.CancellableCallback;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * A class responsible for managing chat activities
 */
public class ChatManager {
    private final String TAG = "ChatManager";
    /**
     * Used only to read the signed-in account id when deciding who sent a loaded message.
     */
    private final AppSession appState;
    private final ChatService chatService;
    /**
     * Null whenever no screen is attached; every method that updates the UI checks it first.
     */
    private ChatActivity chatActivity = null;
    private String currentConversationId = null;
    private RecommendedProfile otherUser = null;
    /**
     * Paging cursor for the current chat. Null means no page has been loaded yet, an empty string
     * means the oldest page has been reached, and any other value is sent to fetch the next older
     * page. It is not tied to a conversation id, so clearChatSession or reset must run before
     * loading a different chat.
     */
    private String currentChatContinuationToken = null;

    public ChatManager(AppSession appState, ChatService chatService) {
        this.appState = appState;
        this.chatService = chatService;
    }

    /**
     * Clears the paging state and the other participant and detaches the activity, but leaves
     * currentConversationId as it was.
     */
    public void reset() {
        otherUser = null;
        currentChatContinuationToken = null;
        detachActivity();
    }

    /**
     * The chat whose messages were loaded last, so the chat on screen while an activity is attached.
     */
    public String getCurrentConversationId() {
        return currentConversationId;
    }

    public RecommendedProfile getOtherUser() {
        return otherUser;
    }

    /**
     * Attaches a chat activity to the manager
     */
    public void setChatActivity(ChatActivity activity) {
        this.chatActivity = activity;
    }

    /**
     * Same as reset without detaching the activity, so the next loadMessages starts again from the
     * newest page.
     */
    public void clearChatSession() {
        otherUser = null;
        currentChatContinuationToken = null;
    }

    /**
     * Detaches any chat activities from the manager
     */
    public void detachActivity() {
        this.chatActivity = null;
    }

    /**
     * Loads all relevant chat messages for the given chat data
     */
    public void loadMessages(Conversation conversation, final Callback<Void, Throwable> callback) {
        // Set before the early return below, so even a call that fetches nothing changes which
        // chat counts as current.
        currentConversationId = conversation.getId();

        // Captured before the request because the success handler overwrites the token. It decides
        // whether the page replaces the screen's messages or is added as older ones.
        final boolean isInitialLoad = currentChatContinuationToken == null;

        //An empty token means the oldest messages are already loaded
        if (StringUtils.equalsNullSafe("", currentChatContinuationToken)) {
            // Reports success without a network call once paging has reached the oldest messages.
            callback.onSuccess(null);

            return;
        }

        // Stored before the request. If reset or clearChatSession runs while the request is in
        // flight, this becomes null again, and the success handler then reports an error.
        this.otherUser = conversation.participant;

        //Get chat contents with other user
        this.chatService.getMessages(currentConversationId, currentChatContinuationToken)
                .enqueue(new ServiceCallback<ChatService.ChatMessagePage>() {
                    @Override
                    public void onSuccess(ChatService.ChatMessagePage response) {
                        currentChatContinuationToken = response.continuationToken;

                        // An empty token from the server marks the last page, so the attached
                        // activity's scroll listener is detached.
                        if (currentChatContinuationToken.isEmpty()) {
                            Logger.debug(TAG, "Fetching last (oldest) chat messages success");

                            if (chatActivity != null) {
                                chatActivity.detachScrollListener();
                            }
                        }

                        if (otherUser != null) {
                            showMessages(response, isInitialLoad);

                            Logger.debug(TAG, "Fetching chat messages success");

                            callback.onSuccess(null);
                        } else {
                            Logger.debug(TAG, "Fetching chat messages failed - user not found");

                            // Passes a null error, so the caller gets no cause for this case.
                            callback.onError(null);
                        }
                    }

                    @Override
                    public void onError(ServiceCallback.ServiceErrorType errorType, int status, Throwable error) {
                        Logger.debug(TAG, "Fetching chat messages failed");

                        callback.onError(error);
                    }
                });
    }

    /**
     * Updates the activity's UI
     */
    private void showMessages(ChatService.ChatMessagePage response, boolean isInitialLoad) {
        List<ChatMessage> messages = new ArrayList<>();

        // Each server message is converted with a sender id: the other user's id when the sender
        // matches them, otherwise the signed-in account id. With the other user "u1" and the
        // account "me", a message from "u1" gets "u1" and one from anyone else gets "me".
        for (ChatService.ChatMessageResponse chat : response.items) {
            //Fill in missing sender data
            ChatMessage item = chat.toMessage(TextUtils.equals(otherUser.getId(), chat.message.senderId) ? otherUser.getId() : appState.getAccount().getId());

            // Entries for which toMessage returns null are left out.
            if (item != null) {
                messages.add(item);
            }
        }

        if (chatActivity != null) {
            // The first page replaces whatever the activity shows; later pages are passed as older
            // messages.
            if (isInitialLoad) {
                chatActivity.setChatMessages(messages);
            } else {
                chatActivity.addOlderMessages(messages);
            }
        }
    }

    /**
     * Sends a message
     */
    public void sendMessage(final Context context, final ChatMessage message) {
        // The message id, not getLocalId, is what the server receives as the local id for both
        // text and image sends.
        final String messageLocalId = message.getId();

        if (message.getPayload() instanceof TextPayload) {
            String sendText = ((TextPayload) message.getPayload()).getText();

            //Sending text message
            Call<ChatService.ChatMessage> call = this.chatService.postTextMessage(currentConversationId, new ChatService.PostTextMessageRequest(messageLocalId, sendText));

            trackSend(call, message);
        } else if (message.getPayload() instanceof ImagePayload) {
            //Sending image message
            String imagePath = ((ImagePayload) message.getPayload()).getImageUrl();

            // The image is prepared through ImageUtils with a crop-and-rotate task, and the post
            // happens only when its callback delivers a multipart part.
            ImageUtils.loadImagePart(context, imagePath, new ImageUtils.CropRotateTaskFactory(), new CancellableCallback() {
                @Override
                public void onCancel() {
                    // A cancelled preparation only logs, so the activity is not told the send
                    // failed.
                    Logger.warn(TAG, "Cancelled image multipart!");
                }

                @Override
                public void onSuccess(Object data) {
                    handleUpload((MultipartBody.Part) data);
                }

                @Override
                public void onError(Object data) {
                    handleError((Throwable) data);
                }

                public void handleUpload(MultipartBody.Part imagePart) {
                    // The local id travels as a plain-text multipart part beside the image.
                    RequestBody localId = RequestBody.create(MediaType.parse("text/plain"), messageLocalId);

                    // currentConversationId is read when the image part is ready, not when
                    // sendMessage was called, so the image goes to whichever chat is current at
                    // that moment.
                    Call<ChatService.ChatMessage> call = chatService.postImageMessage(currentConversationId, localId, imagePart);

                    trackSend(call, message);
                }

                public void handleError(Throwable error) {
                    Logger.error(TAG, "Error image multipart", error);

                    notifySendFailed(message, null);
                }
            });
        } else {
            Logger.error(TAG, "Sending chat data failed");

            // Payloads other than text and image fail at once with no error type.
            notifySendFailed(message, null);
        }
    }

    /**
     * Shared by text and image sends. It enqueues the post, passes success to onMessageSent, and
     * passes failure with the service's error type to notifySendFailed.
     */
    private void trackSend(Call<ChatService.ChatMessage> call, final ChatMessage message) {
        call
                .enqueue(new ServiceCallback<ChatService.ChatMessage>() {
                    @Override
                    public void onSuccess(ChatService.ChatMessage response) {
                        Logger.debug(TAG, "Sending chat data success");

                        onMessageSent(message);
                    }

                    @Override
                    public void onError(ServiceCallback.ServiceErrorType errorType, int status, Throwable error) {
                        Logger.debug(TAG, "Sending chat data failed", error);

                        notifySendFailed(message, errorType);
                    }
                });
    }

    private void onMessageSent(ChatMessage message) {

    }

    /**
     * Notifies all attached objects about a new message
     */
    public void notifyMessageAdded(ChatMessage message) {
        // With no activity attached, the new message is not kept anywhere.
        if (chatActivity != null) {
            chatActivity.addMessage(message);
        }
    }

    /**
     * errorCode is null when the failure happened on the device before any request was answered.
     */
    private void notifySendFailed(ChatMessage message, @Nullable ServiceCallback.ServiceErrorType errorCode) {
        if (chatActivity != null) {
            chatActivity.onMessageFailed(message, errorCode);
        }
    }
}
