// Calls and push registration of the replacement server: room tokens for the video-call service, the caller's
// "joined room" that rings the callee with a VoIPCall event over the websocket, and the devices registered for push.
package dk.telmemex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

public class CallRoutes implements ReplacementServer.Routes
{
    static final Pattern JOINED = Pattern.compile("/api/v2/VoIP/([^/]+)/JoinedRoom");

    final ReplacementServer server;
    /** The video-call service's access tokens handed out, with the user each belongs to. */
    public final Map<String, String> roomTokens = new HashMap<>();
    /** Every call placed: {chatId, callerId, calleeId, callType, token (the callee's)}, in order. */
    public final List<JsonObject> calls = new ArrayList<>();
    /** Devices registered for push by subscription id: {userId, token, appVersion, appLanguage, osVersion}. */
    public final Map<String, JsonObject> subscriptions = new LinkedHashMap<>();

    public CallRoutes(ReplacementServer server)
    {
        this.server = server;
    }

    @Override
    public MockResponse route(ReplacementServer.Call call)
    {
        if (!call.request.getMethod().equals("POST") || !server.userOnly(call)) return null;
        switch (call.path)
        {
            case "/api/v2/VoIP/CreateToken": return createToken(call);
            case "/api/v2/Push/Register": return register(call);
            case "/api/v2/Push/Unregister": return unregister(call);
        }
        Matcher joined = JOINED.matcher(call.path);
        if (joined.matches()) return joinedRoom(call, joined.group(1));
        return null;
    }

    MockResponse createToken(ReplacementServer.Call call)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("token", newRoomToken(call.userId));
        return server.json(answer);
    }

    /** A token of the video-call service for the user, as CreateToken hands out. */
    public String newRoomToken(String userId)
    {
        String token = UUID.randomUUID().toString();
        roomTokens.put(token, userId);
        return token;
    }

    /** The caller is in the room: the other user of the chat is rung with a token of their own. */
    MockResponse joinedRoom(ReplacementServer.Call call, String chatId)
    {
        ChatRoutes.Room room = server.chat.rooms.get(chatId);
        if (room == null || !room.has(call.userId)) return server.error(404, 3001, "Chat not found");
        JsonElement callType = server.gson.fromJson(call.body, JsonObject.class).get("callType");
        if (callType == null || !(callType.getAsString().equals("Audio") || callType.getAsString().equals("Video")))
        {
            return server.error(400, 1100, "callType must be Audio or Video");
        }
        ring(room, call.userId, callType.getAsString());
        return new MockResponse().setResponseCode(200);
    }

    /** Rings the other user of the room for a call from the caller, as the caller's "joined room" does. */
    public JsonObject ring(ChatRoutes.Room room, String callerId, String callType)
    {
        String calleeId = room.other(callerId);
        JsonObject event = new JsonObject();
        event.addProperty("chatId", room.chatId);
        event.addProperty("token", newRoomToken(calleeId));
        event.addProperty("callType", callType);
        event.add("chat", server.chat.roomJson(room, calleeId));
        JsonObject placed = new JsonObject();
        placed.addProperty("chatId", room.chatId);
        placed.addProperty("callerId", callerId);
        placed.addProperty("calleeId", calleeId);
        placed.addProperty("callType", callType);
        placed.addProperty("token", event.get("token").getAsString());
        calls.add(placed);
        server.chat.push(calleeId, "VoIPCall", event);
        return placed;
    }

    /** A device's push token is registered, or its earlier subscription updated when the id is sent again. */
    MockResponse register(ReplacementServer.Call call)
    {
        JsonObject body = server.gson.fromJson(call.body, JsonObject.class);
        JsonObject google = body.getAsJsonObject("google");
        if (google == null || !google.has("token") || google.get("token").getAsString().isEmpty())
        {
            return server.error(400, 1100, "A google push token is required");
        }
        JsonElement earlier = body.get("deviceNotificationSubscriptionId");
        String id = earlier != null && !earlier.isJsonNull() && subscriptions.containsKey(earlier.getAsString())
                && subscriptions.get(earlier.getAsString()).get("userId").getAsString().equals(call.userId)
                ? earlier.getAsString() : UUID.randomUUID().toString();
        JsonObject subscription = new JsonObject();
        subscription.addProperty("userId", call.userId);
        subscription.add("token", google.get("token"));
        for (String field : new String[]{"appVersion", "appLanguage", "osVersion"})
        {
            if (body.has(field)) subscription.add(field, body.get(field));
        }
        subscriptions.put(id, subscription);
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceNotificationSubscriptionId", id);
        return server.json(answer);
    }

    MockResponse unregister(ReplacementServer.Call call)
    {
        JsonElement id = server.gson.fromJson(call.body, JsonObject.class).get("deviceNotificationSubscriptionId");
        JsonObject subscription = id == null || id.isJsonNull() ? null : subscriptions.get(id.getAsString());
        if (subscription == null || !subscription.get("userId").getAsString().equals(call.userId))
        {
            return server.error(404, 5001, "Subscription not found");
        }
        subscriptions.remove(id.getAsString());
        return new MockResponse().setResponseCode(200);
    }
}
