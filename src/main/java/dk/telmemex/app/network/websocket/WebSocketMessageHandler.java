/*
 * Turns each decoded websocket event into app state changes. Chat messages update the open chat or
 * the conversation list. Relation changes, call peers and visitors are stored in the profile
 * repository with the WebSocket source, and online flags update existing profiles. The activity
 * registered through setActivity decides whether chat messages and calls reach the screen, so it
 * has to follow the foreground screen. WebSocketService calls these handlers on the main thread
 * and logs any exception they throw.
 */
package dk.telmemex.app.network.websocket;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dk.telmemex.app.App;
import dk.telmemex.app.AppSession;
import dk.telmemex.app.model.ProfileVisit;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.conversation.ChatMessage;
import dk.telmemex.app.conversation.Conversation;
import dk.telmemex.app.network.rest.ChatService;
import dk.telmemex.app.network.rest.VoIPService;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.state.Repositories;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.main.chat.ChatActivity;
import dk.telmemex.app.ui.voip.VoIPConversationActivity;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.GsonFactory;
import dk.telmemex.app.logging.Logger;

/**
 * This (beautiful) class is used to receive websocket messages and do something with them.
 */
public final class WebSocketMessageHandler {

    private static final String TAG = "WebSocketMessageHandler";

    private final AppSession appState;
    /**
     * Used for visits and online status; relation changes and calls reach the profile repository
     * through other routes.
     */
    private final Repositories repositoryProvider;
    /**
     * Read by handleChatMessage, refreshMainScreen and handleVoIPCall to choose what to do; null
     * after clearActivity.
     */
    private BaseActivity currentActivity;

    public WebSocketMessageHandler(AppSession appState, Repositories repositoryProvider) {
        this.appState = appState;
        this.repositoryProvider = repositoryProvider;
    }

    public void setActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    public void clearActivity() {
        currentActivity = null;
    }

    /**
     * Called by WebSocketService from onOpen; onDisconnected and onConnectionFailed are called
     * from onClosed and onFailure.
     */
    public void onConnected() {
        // Do nothing for now
    }

    public void onDisconnected() {
        // Do nothing for now
    }

    public void onConnectionFailed() {
        // Do nothing for now
    }

    /**
     * In ChatActivity showing that chat, the message is added to the open chat. In MainActivity,
     * or in ChatActivity showing another chat, a whole conversation is built and the list
     * refreshed. With any other activity, the message is lost. Parse errors propagate to
     * WebSocketService.handleMessage.
     */
    public void handleChatMessage(JsonObject messageJson) throws JsonParseException {
        Logger.debug(TAG, "Got incoming chat message event: " + messageJson);
        // A missing chat object or chatId throws here, before any state is touched.
        String eventChatId = messageJson.getAsJsonObject("chat").get("chatId").getAsString();
        // A null current conversation id never equals the event id, so the event falls through to
        // the list branch.
        if (currentActivity instanceof ChatActivity && eventChatId.equals(appState.getManager().getChatManager().getCurrentConversationId())) {
            ChatService.ChatMessageResponse messageResponse = new ChatService.ChatMessageResponse(messageJson);
            String senderId = messageJson.getAsJsonObject("message").get("senderId").getAsString();
            ChatMessage message = messageResponse.toMessage(senderId);
            // toMessage may return null, and then the event changes nothing.
            if (message != null) {
                appState.getManager().getChatManager().notifyMessageAdded(message);
            }
        } else if (currentActivity instanceof MainActivity || currentActivity instanceof ChatActivity) {
            String chatId = messageJson.getAsJsonObject("chat").get("chatId").getAsString();
            JsonObject userJson = messageJson.getAsJsonObject("chat").getAsJsonObject("user");
            RecommendedProfile profile = GsonFactory.createDefaultGson().fromJson(userJson, RecommendedProfile.class);

            ChatService.ChatMessageResponse messageResponse = new ChatService.ChatMessageResponse(messageJson);
            String senderId = messageJson.getAsJsonObject("message").get("senderId").getAsString();
            ChatMessage message = messageResponse.toMessage(senderId);
            if (message != null) {
                // The status string comes from chat.user.status and picks the list the
                // conversation is filed under.
                Conversation.ConversationFilter status = parseChatStatus(messageJson.getAsJsonObject("chat").getAsJsonObject("user").get("status").getAsString());
                // The unseen flag is passed to Conversation as 1 or 0.
                boolean isLatestChatUnseen = messageJson.getAsJsonObject("chat").get("isLatestChatUnseen").getAsBoolean();
                Conversation conversation = new Conversation(chatId, profile, message, status, isLatestChatUnseen ? 1 : 0);
                // The conversation is replaced in the manager first, so the delayed main-screen
                // refresh shows the new message.
                appState.getManager().getConversations().updateConversation(conversation);
                refreshMainScreen();
            }
        } else {
            Logger.error(TAG, "Incoming chat message was LOST! - currentActivity = " + currentActivity);
        }
    }

    /**
     * Exact, case-sensitive match: "Chats" gives Active, and a value such as "chats" or a missing
     * label gives Unknown.
     */
    private Conversation.ConversationFilter parseChatStatus(String status) {
        switch (status) {
            case "Chats":
                return Conversation.ConversationFilter.Active;
            case "New":
                return Conversation.ConversationFilter.New;
            case "Charms":
                return Conversation.ConversationFilter.Charm;
            default:
                return Conversation.ConversationFilter.Unknown;
        }
    }

    public void refreshMainScreen() {
        // Only MainActivity shows the conversation list, so with any other activity this does
        // nothing.
        if (currentActivity instanceof MainActivity) {
            ((MainActivity) currentActivity).showChatDelayed();
        }
    }

    public void handleRelationChange(JsonObject relationJson) throws JsonParseException {
        RecommendedProfile profile = GsonFactory.createDefaultGson().fromJson(relationJson, RecommendedProfile.class);
        Logger.debug(TAG, "Got incoming relationship change event: " + relationJson);
        // The flag tells profile listeners that the change arrived from the server rather than
        // from a user action.
        Bundle extras = ExtrasHelper.putBoolean(new Bundle(), "ProfileRepository.argIncomingRelationshipUpdated", true);
        // The WebSocket source is one of the two that ProfileCountersManager turns into a
        // Favorites or Likes count change.
        appState.getRepositories().getProfileRepository().addProfileFrom(profile, ProfileRepository.ProfileListener.ProfileSource.WebSocket, extras);
    }

    public void handleVoIPCall(JsonObject callJson) throws JsonParseException {
        VoIPService.VoIPCall call = VoIPService.VoIPCall.fromJson(callJson);
        Logger.debug(TAG, "Got incoming VoIP call event: " + call);

        // The caller's profile is stored even when no activity is available to show the call.
        App.getSession().getRepositories().getProfileRepository().addProfileFrom(call.chat.user, ProfileRepository.ProfileListener.ProfileSource.WebSocket);

        if (currentActivity != null) {
            // The incoming-call screen is launched from whichever activity is registered.
            Intent intent = VoIPConversationActivity.createIncomingCallIntent(currentActivity, call.chat.user, call.callType, call.roomToken);
            currentActivity.startActivity(intent);
        }
    }

    public void handleProfileVisit(JsonObject profileVisitEventJson) {
        ProfileVisit visit = GsonFactory.createDefaultGson().fromJson(profileVisitEventJson, ProfileVisit.class);
        Logger.verbose(TAG, "Got incoming profile visit: " + visit);
        // The visitor's profile is stored before the visit, so the visit can refer to a known
        // profile.
        repositoryProvider.getProfileRepository().addProfileFrom(visit.profile, ProfileRepository.ProfileListener.ProfileSource.WebSocket);

        repositoryProvider.getVisitsRepository().addVisit(visit);
    }

    public void handleOnlineStatus(JsonObject json) {
        // Unlike the other handlers, failures are caught and logged here and never reach
        // handleMessage.
        try {
            Logger.debug(TAG, "onOnlineStatus: " + json.toString());
            String userId = json.get("userId").getAsString();
            boolean online = json.get("online").getAsBoolean();
            repositoryProvider.getProfileRepository().updateOnline(userId, online);
        } catch (Exception e) {
            Logger.error(TAG, "onOnlineStatus failed", e);
        }
    }

    public void handleUnknownEvent(JsonObject json) throws JsonParseException {
        // The event is only logged.
        Logger.error(TAG, "Got unknown event: " + json);
    }
}
