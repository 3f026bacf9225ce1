/*
 * Fetches a VoIP token and tells the server that a user joined the call in a chat, as audio or
 * video. VoIPCall describes a call read from a JsonObject, pairing the chat id and room token with
 * the call type and the chat room.
 */
package dk.telmemex.app.network.rest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import dk.telmemex.app.util.GsonFactory;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VoIPService {
    String VOIP_ENDPOINT = "/api/v2/VoIP";

    @POST(VOIP_ENDPOINT + "/CreateToken")
    Call<VoIPToken> postCreateToken();

    @POST(VOIP_ENDPOINT + "/{chatid}/JoinedRoom")
    Call<Void> joinVoIPCall(@Path("chatid") String chatId, @Body JoinCallRequest joinCallRequest);

    /* Helper classes */

    class VoIPToken {
        public String token;
    }

    class JoinCallRequest {
        public enum CallType {
            Audio,
            Video,
        }

        public final String callType;

        /**
         * The enum's toString gives the constant's name, so Video is sent as "Video".
         */
        public JoinCallRequest(CallType callType) {
            this.callType = callType.toString();
        }
    }

    class VoIPCall {
        public String chatId;

        @SerializedName("token")
        public String roomToken;

        public JoinCallRequest.CallType callType;

        public ChatService.ChatRoom chat;

        /**
         * Builds a default Gson from GsonFactory on each call and maps the whole object onto the
         * fields.
         */
        public static VoIPCall fromJson(JsonObject json) {
            final Gson gson = GsonFactory.createDefaultGson();
            return gson.fromJson(json, VoIPCall.class);
        }
    }
}
