// The chat and mail area of the replacement server: chat rooms between two users, their messages (text, image and
// charm), mails, and the live events websocket. Everything is kept in memory; each answer is computed from the
// requests. Events reach a user's open sockets when another user's request causes them.
package dk.telmemex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

public class ChatRoutes implements ReplacementServer.Routes
{
    static final int PAGE_SIZE = 20;
    static final Pattern MESSAGES = Pattern.compile("/api/v2/Chats/([^/]+)/(Messages|Text|Image)");
    static final Pattern MAIL = Pattern.compile("/api/v2/Mails/([^/]+)");

    final ReplacementServer server;
    /** Chat rooms by id, in the order they were made. */
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Mails by user id, newest last. */
    public final Map<String, List<JsonObject>> mails = new HashMap<>();
    /** The open sockets of each user. */
    final Map<String, List<WebSocket>> sockets = new HashMap<>();
    /** The chat each user has on screen, as the app last told with CurrentViewedChat. */
    public final Map<String, String> viewedChats = new HashMap<>();
    /** Every event text sent to a user, in order, for tests to read. */
    public final Map<String, List<String>> sentEvents = new HashMap<>();

    public static class Room
    {
        public final String chatId = UUID.randomUUID().toString();
        public final String creatorId;
        public final String otherId;
        public final List<JsonObject> messages = new ArrayList<>();
        /** How many of the messages each user has seen. */
        final Map<String, Integer> seen = new HashMap<>();

        Room(String creatorId, String otherId)
        {
            this.creatorId = creatorId;
            this.otherId = otherId;
        }

        String other(String userId)
        {
            return userId.equals(creatorId) ? otherId : creatorId;
        }

        boolean has(String userId)
        {
            return userId.equals(creatorId) || userId.equals(otherId);
        }
    }

    public ChatRoutes(ReplacementServer server)
    {
        this.server = server;
    }

    @Override
    public MockResponse route(ReplacementServer.Call call)
    {
        String method = call.request.getMethod();
        if (!server.userOnly(call)) return null;
        if (call.path.equals("/api/v2/WebSocket/connect") && method.equals("GET")) return connect(call.userId);
        if (call.path.equals("/api/v2/Chats"))
        {
            if (method.equals("GET")) return listRooms(call);
            if (method.equals("POST")) return createRoom(call);
        }
        Matcher messages = MESSAGES.matcher(call.path);
        if (messages.matches())
        {
            Room room = rooms.get(messages.group(1));
            if (room == null || !room.has(call.userId)) return server.error(404, 3001, "Chat not found");
            switch (method + " " + messages.group(2))
            {
                case "GET Messages": return listMessages(call, room);
                case "POST Text": return postText(call, room);
                case "POST Image": return postImage(call, room);
                default: return null;
            }
        }
        if (call.path.equals("/api/v2/Mails") && method.equals("GET")) return listMails(call);
        Matcher mail = MAIL.matcher(call.path);
        if (mail.matches() && method.equals("GET")) return openMail(call, mail.group(1));
        return null;
    }

    // Chat rooms

    MockResponse createRoom(ReplacementServer.Call call)
    {
        String otherId = server.gson.fromJson(call.body, JsonObject.class).get("userId").getAsString();
        if (!server.users.containsKey(otherId) || otherId.equals(call.userId)) return server.error(404, 2001, "User not found");
        Room room = roomBetween(call.userId, otherId);
        if (room == null)
        {
            room = new Room(call.userId, otherId);
            rooms.put(room.chatId, room);
        }
        return server.json(roomJson(room, call.userId));
    }

    public Room roomBetween(String userId, String otherId)
    {
        for (Room room : rooms.values())
        {
            if (room.has(userId) && room.has(otherId)) return room;
        }
        return null;
    }

    MockResponse listRooms(ReplacementServer.Call call)
    {
        String filter = query(call, "filter");
        List<JsonObject> items = new ArrayList<>();
        List<Room> listed = new ArrayList<>();
        for (Room room : rooms.values())
        {
            if (room.has(call.userId) && filter != null && filter.equals(tab(room, call.userId))) listed.add(room);
        }
        // Newest latest message first.
        listed.sort((a, b) -> Long.compare(latestTime(b), latestTime(a)));
        for (Room room : listed) items.add(roomJson(room, call.userId));
        return server.json(page(items, query(call, "continuationToken")));
    }

    static long latestTime(Room room)
    {
        return room.messages.isEmpty() ? 0 : room.messages.get(room.messages.size() - 1).get("time").getAsLong();
    }

    /**
     * The tab a chat falls in for the viewer: Active once the viewer has written in it (or made it), Charm when the
     * other user opened it with a charm the viewer hasn't answered, New when the other user wrote and the viewer
     * hasn't answered. A room nobody wrote in is shown only to the user who made it.
     */
    public static String tab(Room room, String viewerId)
    {
        boolean viewerWrote = room.creatorId.equals(viewerId);
        for (JsonObject message : room.messages)
        {
            if (message.get("senderId").getAsString().equals(viewerId)) viewerWrote = true;
        }
        if (viewerWrote) return "Active";
        if (room.messages.isEmpty()) return null;
        return "Charm".equals(room.messages.get(0).get("type").getAsString()) ? "Charm" : "New";
    }

    /**
     * The other user's status: Charms in a charm chat, else Chats. In a live event a chat in the New tab says New,
     * which the app's websocket handler reads for the tab (it is no profile status, so lists don't send it).
     */
    static String status(String tab, boolean event)
    {
        return "Charm".equals(tab) ? "Charms" : event && "New".equals(tab) ? "New" : "Chats";
    }

    boolean unseen(Room room, String viewerId)
    {
        if (room.messages.isEmpty()) return false;
        JsonObject latest = room.messages.get(room.messages.size() - 1);
        return !latest.get("senderId").getAsString().equals(viewerId) && room.seen.getOrDefault(viewerId, 0) < room.messages.size();
    }

    JsonObject roomJson(Room room, String viewerId)
    {
        JsonObject json = new JsonObject();
        json.addProperty("chatId", room.chatId);
        json.add("user", profile(room, viewerId, false));
        if (!room.messages.isEmpty()) json.add("latestChatMessage", messageJson(room, room.messages.get(room.messages.size() - 1), null));
        json.addProperty("isLatestChatUnseen", unseen(room, viewerId));
        return json;
    }

    /** The other user of the room as the viewer sees them. */
    JsonObject profile(Room room, String viewerId, boolean event)
    {
        JsonObject user = server.users.get(room.other(viewerId));
        JsonObject profile = new JsonObject();
        for (String field : new String[]{"id", "name", "gender", "birthday", "profileImage", "city", "description"})
        {
            if (user.has(field)) profile.add(field, user.get(field));
        }
        profile.addProperty("status", status(tab(room, viewerId), event));
        profile.addProperty("chatId", room.chatId);
        profile.addProperty("isOnline", online(room.other(viewerId)));
        profile.addProperty("isLatestChatUnseen", unseen(room, viewerId));
        return profile;
    }

    /** A message in the shape ChatService reads: {type, message, chat}; with a viewer the chat carries the user. */
    JsonObject messageJson(Room room, JsonObject stored, String viewerId)
    {
        JsonObject json = new JsonObject();
        json.addProperty("type", stored.get("type").getAsString());
        JsonObject message = stored.deepCopy();
        message.remove("type");
        message.remove("time");
        json.add("message", message);
        JsonObject chat = new JsonObject();
        chat.addProperty("chatId", room.chatId);
        if (viewerId != null)
        {
            chat.addProperty("isLatestChatUnseen", unseen(room, viewerId));
            chat.add("user", profile(room, viewerId, true));
        }
        json.add("chat", chat);
        return json;
    }

    // Messages

    MockResponse listMessages(ReplacementServer.Call call, Room room)
    {
        // Reading the chat marks everything in it seen.
        room.seen.put(call.userId, room.messages.size());
        int offset = offset(query(call, "continuationToken"));
        List<JsonObject> items = new ArrayList<>();
        // Newest first: page n holds the n-th block of PAGE_SIZE counted from the newest.
        for (int i = room.messages.size() - 1 - offset; i >= 0 && items.size() < PAGE_SIZE; i--)
        {
            items.add(messageJson(room, room.messages.get(i), null));
        }
        JsonObject page = new JsonObject();
        page.add("items", server.gson.toJsonTree(items));
        int next = offset + items.size();
        page.addProperty("continuationToken", next < room.messages.size() ? String.valueOf(next) : "");
        return server.json(page);
    }

    MockResponse postText(ReplacementServer.Call call, Room room)
    {
        JsonObject body = server.gson.fromJson(call.body, JsonObject.class);
        JsonObject message = newMessage(body.get("messageId").getAsString(), call.userId, "Text");
        message.addProperty("text", body.get("text").getAsString());
        return send(room, message);
    }

    MockResponse postImage(ReplacementServer.Call call, Room room)
    {
        Map<String, byte[]> parts = multipart(call);
        if (!parts.containsKey("messageId") || parts.size() < 2) return server.error(400, 1100, "Expected a messageId part and an image part");
        String messageId = new String(parts.remove("messageId"), StandardCharsets.UTF_8);
        byte[] image = parts.values().iterator().next();
        JsonObject message = newMessage(messageId, call.userId, "Image");
        message.addProperty("imageUrl", "http://localhost:" + ReplacementServer.PORT + "/images/chat/" + messageId + ".jpg");
        int width = 0, height = 0;
        try
        {
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
            if (decoded != null)
            {
                width = decoded.getWidth();
                height = decoded.getHeight();
            }
        }
        catch (Exception e)
        {
            return server.error(400, 1100, "Not an image");
        }
        message.addProperty("width", width);
        message.addProperty("height", height);
        message.addProperty("size", image.length);
        return send(room, message);
    }

    /** Adds a charm that opens a chat from one user to another, as the charm purchase does. */
    public JsonObject charm(String fromUserId, String toUserId, String text)
    {
        return sendAs(fromUserId, toUserId, "Charm", text);
    }

    /** Sends a text from a user as their app would, for tests that need the other side of a chat. */
    public JsonObject sendText(String fromUserId, String toUserId, String text)
    {
        return sendAs(fromUserId, toUserId, "Text", text);
    }

    JsonObject sendAs(String fromUserId, String toUserId, String type, String text)
    {
        synchronized (server)
        {
            Room room = roomBetween(fromUserId, toUserId);
            if (room == null)
            {
                room = new Room(fromUserId, toUserId);
                rooms.put(room.chatId, room);
            }
            JsonObject message = newMessage(UUID.randomUUID().toString(), fromUserId, type);
            message.addProperty("text", text);
            send(room, message);
            return message;
        }
    }

    JsonObject newMessage(String id, String senderId, String type)
    {
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("senderId", senderId);
        message.addProperty("type", type);
        long now = System.currentTimeMillis();
        message.addProperty("time", now);
        message.addProperty("dateCreated", date(now));
        return message;
    }

    /** Stores the message, counts it seen by its sender (and by the receiver when they view the chat), pushes it. */
    MockResponse send(Room room, JsonObject message)
    {
        // A user who left the service can't be written to.
        if (!server.users.containsKey(room.other(message.get("senderId").getAsString()))) return server.error(404, 2001, "User not found");
        for (JsonObject existing : room.messages)
        {
            if (existing.get("id").getAsString().equals(message.get("id").getAsString())) return server.error(409, 3002, "Message id already used");
        }
        room.messages.add(message);
        String senderId = message.get("senderId").getAsString();
        String receiverId = room.other(senderId);
        room.seen.put(senderId, room.messages.size());
        if (room.chatId.equals(viewedChats.get(receiverId))) room.seen.put(receiverId, room.messages.size());
        push(receiverId, "ChatMessage", messageJson(room, message, receiverId));
        return server.json(messageJson(room, message, null).getAsJsonObject("message"));
    }

    // Mails

    /** Adds a mail to a user's inbox, as the service's own mail sending does. */
    public JsonObject addMail(String userId, String title, String subtitle, String content)
    {
        synchronized (server)
        {
            List<JsonObject> inbox = mails.computeIfAbsent(userId, u -> new ArrayList<>());
            JsonObject mail = new JsonObject();
            mail.addProperty("id", UUID.randomUUID().toString());
            mail.addProperty("title", title);
            mail.addProperty("subtitle", subtitle);
            mail.addProperty("content", content);
            // A millisecond apart each, so the newest mail is the last one added.
            mail.addProperty("dateCreated", date(System.currentTimeMillis() + inbox.size()));
            mail.addProperty("isUnseen", true);
            inbox.add(mail);
            return mail;
        }
    }

    MockResponse listMails(ReplacementServer.Call call)
    {
        List<JsonObject> inbox = mails.getOrDefault(call.userId, List.of());
        List<JsonObject> headers = new ArrayList<>();
        for (int i = inbox.size() - 1; i >= 0; i--)
        {
            JsonObject header = inbox.get(i).deepCopy();
            header.remove("content");
            headers.add(header);
        }
        return server.json(page(headers, query(call, "continuationToken")));
    }

    MockResponse openMail(ReplacementServer.Call call, String mailId)
    {
        for (JsonObject mail : mails.getOrDefault(call.userId, List.of()))
        {
            if (mail.get("id").getAsString().equals(mailId))
            {
                // Opening a mail reads it.
                mail.addProperty("isUnseen", false);
                return server.json(mail);
            }
        }
        return server.error(404, 4001, "Mail not found");
    }

    // Live events

    MockResponse connect(String userId)
    {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener()
        {
            @Override
            public void onOpen(WebSocket socket, Response response)
            {
                boolean first;
                synchronized (sockets)
                {
                    List<WebSocket> open = sockets.computeIfAbsent(userId, u -> new ArrayList<>());
                    first = open.isEmpty();
                    open.add(socket);
                }
                if (first) pushOnline(userId, true);
            }

            @Override
            public void onMessage(WebSocket socket, String text)
            {
                JsonObject event = server.gson.fromJson(text, JsonObject.class);
                if (!"CurrentViewedChat".equals(event.get("type").getAsString())) return;
                JsonElement chatId = event.getAsJsonObject("data").get("chatId");
                synchronized (server)
                {
                    if (chatId == null || chatId.isJsonNull())
                    {
                        viewedChats.remove(userId);
                    }
                    else
                    {
                        viewedChats.put(userId, chatId.getAsString());
                        Room room = rooms.get(chatId.getAsString());
                        if (room != null && room.has(userId)) room.seen.put(userId, room.messages.size());
                    }
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason)
            {
                socket.close(1000, null);
                closed(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response)
            {
                closed(socket);
            }

            void closed(WebSocket socket)
            {
                boolean last;
                synchronized (sockets)
                {
                    List<WebSocket> open = sockets.getOrDefault(userId, new ArrayList<>());
                    if (!open.remove(socket)) return;
                    last = open.isEmpty();
                }
                if (last)
                {
                    synchronized (server)
                    {
                        viewedChats.remove(userId);
                    }
                    pushOnline(userId, false);
                }
            }
        });
    }

    public boolean online(String userId)
    {
        synchronized (sockets)
        {
            return !sockets.getOrDefault(userId, List.of()).isEmpty();
        }
    }

    /** Tells everyone who shares a chat with the user that they came online or went away. */
    void pushOnline(String userId, boolean online)
    {
        List<String> partners = new ArrayList<>();
        synchronized (server)
        {
            for (Room room : rooms.values())
            {
                if (room.has(userId)) partners.add(room.other(userId));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        data.addProperty("online", online);
        for (String partner : partners) push(partner, "OnlineStatus", data);
    }

    /** Sends an event {type, data} to every open socket of the user; other areas call this for their events. */
    public void push(String userId, String type, JsonObject data)
    {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add("data", data);
        String text = server.gson.toJson(event);
        synchronized (sockets)
        {
            sentEvents.computeIfAbsent(userId, u -> new ArrayList<>()).add(text);
            for (WebSocket socket : sockets.getOrDefault(userId, List.of())) socket.send(text);
        }
    }

    // Helpers

    JsonObject page(List<JsonObject> all, String token)
    {
        int offset = offset(token);
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + PAGE_SIZE; i++) items.add(all.get(i));
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("continuationToken", offset + PAGE_SIZE < all.size() ? String.valueOf(offset + PAGE_SIZE) : "");
        return page;
    }

    static int offset(String token)
    {
        return token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
    }

    static String query(ReplacementServer.Call call, String name)
    {
        return call.request.getRequestUrl().queryParameter(name);
    }

    static String date(long millis)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
        return format.format(new Date(millis));
    }

    /** The parts of a multipart/form-data body by name (the file part by its name too). */
    static Map<String, byte[]> multipart(ReplacementServer.Call call)
    {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = call.request.getHeader("Content-Type");
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!boundaryMatch.find()) return parts;
        String text = new String(call.bytes, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundaryMatch.group(1);
        for (String section : text.split(Pattern.quote(delimiter)))
        {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(section.substring(0, headerEnd));
            if (!name.find()) continue;
            String content = section.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
