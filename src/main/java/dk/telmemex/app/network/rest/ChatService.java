/*
 * Declares the Retrofit endpoints for chat rooms and their messages, along with the request and
 * response types they carry. Conversation and message lists come back one page at a time, with a
 * continuationToken that the caller sends back to get the next page. Message JSON is parsed by
 * hand. ChatMessageResponse reads the type first, then hands the nested message object, the chat's
 * id and that type to ChatMessage, which uses the type to choose which members to read. toMessage
 * then turns the result into the app's conversation ChatMessage.
 */
package dk.telmemex.app.network.rest;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.GsonFactory;
import dk.telmemex.app.logging.Logger;

import java.util.Date;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatService {
    String CHAT_ENDPOINT = "/api/v2/Chats";

    /**
     * Lists chat rooms. Retrofit leaves out a query parameter whose value is null, so a null
     * continuationToken asks for the first page.
     */
    @GET(CHAT_ENDPOINT)
    Call<ChatRoomPage> getConversations(
            @Query("filter") String filter,
            @Query("continuationToken") String continuationToken);

    /**
     * Pages through the messages of the chat whose id fills {chatid}, using the same token scheme
     * as getConversations.
     */
    @GET(CHAT_ENDPOINT + "/{chatid}/Messages")
    Call<ChatMessagePage> getMessages(
            @Path("chatid") String chatRoomId,
            @Query("continuationToken") String continuationToken);

    @POST(CHAT_ENDPOINT)
    Call<ChatRoom> createChatRoom(
            @Body CreateChatRoomRequest createChatRoomRequest);

    /**
     * Sends an image as a multipart request: the messageId goes as a plain part next to the image
     * part, and the reply is the stored ChatMessage.
     */
    @Multipart
    @POST(CHAT_ENDPOINT + "/{chatid}/Image")
    Call<ChatMessage> postImageMessage(
            @Path("chatid") String chatRoomUserId,
            @Part("messageId") RequestBody messageId,
            @Part MultipartBody.Part image);

    /**
     * Sends a text message as a JSON body holding the messageId and the text; the value bound to
     * {chatid} names the chat.
     */
    @POST(CHAT_ENDPOINT + "/{chatid}/Text")
    Call<ChatMessage> postTextMessage(
            @Path("chatid") String chatRoomUserId,
            @Body PostTextMessageRequest postTextMessageRequest);

    /* Helper classes */

    class PostTextMessageRequest {
        final String messageId;
        final String text;

        public PostTextMessageRequest(String messageId, String text) {
            this.messageId = messageId;
            this.text = text;
        }
    }

    /**
     * Body for createChatRoom; the recipient's id goes out under the JSON name userId.
     */
    class CreateChatRoomRequest {
        public final String userId;

        public CreateChatRoomRequest(String recipientUserId) {
            this.userId = recipientUserId;
        }
    }

    class ChatRoomPage {
        public List<ChatRoom> items;
        public String continuationToken;
    }

    /**
     * One conversation entry: the other user's profile, the latest message, and whether that
     * message is still unseen.
     */
    class ChatRoom {
        public String chatId;
        public RecommendedProfile user;
        public ChatMessageResponse latestChatMessage;
        public boolean isLatestChatUnseen;
    }

    class ChatMessagePage {
        public List<ChatMessageResponse> items;
        public String continuationToken;
    }

    class ChatMessageResponse {
        private static final String TAG = "ChatMessageResponse";

        public enum MessageType {
            Unknown,
            Text,
            Image,
            Charm,
        }

        public final MessageType type;
        public final ChatMessage message;

        /**
         * The type is read first because ChatMessage needs it to decide which members to read. The
         * chat id comes from the nested "chat" object's "chatId", not from "message", so a missing
         * "message" or "chat" member makes these chained calls throw.
         */
        public ChatMessageResponse(JsonObject json) throws JsonParseException {
            final Gson gson = GsonFactory.createDefaultGson();

            type = ExtrasHelper
                    .firstNonNull(
                            gson.fromJson(json.get("type"), MessageType.class),
                            MessageType.Unknown); // Fall back to Unknown when the type is missing or not recognized

            message = new ChatMessage(json.getAsJsonObject("message"), json.getAsJsonObject("chat").get("chatId").getAsString(), type);
        }

        @Nullable
        public dk.telmemex.app.conversation.ChatMessage toMessage(String senderUserId) {
            if (type != null) {
                switch (type) {
                    case Text:
                    case Charm:
                        return new dk.telmemex.app.conversation.ChatMessage(
                                message.id, senderUserId, message.text, message.dateCreated);
                    case Image:
                        return new dk.telmemex.app.conversation.ChatMessage(
                                message.id, senderUserId, message.imageUrl, message.width, message.height, message.dateCreated);
                }
            }

            Logger.error(TAG, "Unexpected type: " + type + ", senderId=" + senderUserId,
                    new IllegalStateException());
            return null;
        }
    }

    /**
     * Fields shared by all message types. text is set only for non-image types, and imageUrl,
     * width and height only for Image; the rest stay null or 0.
     */
    class ChatMessage {
        public final String id;
        public final String chatId;
        public final String senderId;
        public final Date dateCreated;
        public String text;
        public String imageUrl;
        public int width;
        public int height;

        public ChatMessage(JsonObject json, String chatId, ChatMessageResponse.MessageType type) throws JsonParseException {
            this.chatId = chatId;

            id = json.get("id").getAsString();
            senderId = json.get("senderId").getAsString();
            dateCreated = GsonFactory.createDefaultGson().fromJson(json.get("dateCreated"), Date.class);

            // Image reads imageUrl, width and height, while every other type, Unknown included,
            // reads text. Whichever members are read must be present, or the getAs call on the
            // missing value throws.
            switch (type) {
                case Image:
                    imageUrl = json.get("imageUrl").getAsString();
                    width = json.get("width").getAsInt();
                    height = json.get("height").getAsInt();
                    break;
                default:
                    text = json.get("text").getAsString();
                    break;
            }
        }
    }
}
