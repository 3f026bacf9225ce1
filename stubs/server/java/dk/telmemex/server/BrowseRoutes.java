// Browsing area of the replacement server: recommendations by the account's search preferences, the Favorites
// and Likes pages with continuation tokens, relations (status, block, counters), other users by id, their
// galleries, and profile visits. Everything is computed from what the users did, kept in memory.
package dk.telmemex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

public class BrowseRoutes implements ReplacementServer.Routes
{
    /** How many profiles one page of Favorites or Likes holds. */
    public int pageSize = 20;

    final ReplacementServer server;
    /** What each user did to others: user id → (other user id → relation), in the order they were set. */
    final Map<String, LinkedHashMap<String, Relation>> relations = new HashMap<>();
    /** How many of each user's resets are applied to its relations. */
    final Map<String, Integer> resetsApplied = new HashMap<>();
    /** Every visit, oldest first. */
    final List<Visit> visits = new ArrayList<>();

    static class Relation
    {
        final String status;
        final String reason;
        final Date date = new Date();

        Relation(String status, String reason)
        {
            this.status = status;
            this.reason = reason;
        }
    }

    static class Visit
    {
        final String visitor;
        final String visited;
        final Date date = new Date();

        Visit(String visitor, String visited)
        {
            this.visitor = visitor;
            this.visited = visited;
        }
    }

    public BrowseRoutes(ReplacementServer server)
    {
        this.server = server;
    }

    @Override
    public MockResponse route(ReplacementServer.Call call)
    {
        String method = call.request.getMethod();
        String[] parts = call.path.split("/");
        if (!server.userOnly(call) || parts.length < 4) return null;
        applyResets(call.userId);
        String area = parts[3];
        String id = parts.length > 4 ? parts[4] : null;
        switch (area)
        {
            case "UserRecommendations":
                if ("GET".equals(method) && id == null) return server.json(recommendations(call.userId, intQuery(call, "pageSize", pageSize)));
                return null;
            case "Favorites":
            case "Likes":
                if ("GET".equals(method) && id == null) return server.json(page(call.userId, area, call.request.getRequestUrl().queryParameter("continuationToken")));
                return null;
            case "UserRelations":
                if ("GET".equals(method) && "Counters".equals(id)) return server.json(counters(call.userId));
                if (!"POST".equals(method) || parts.length != 6 || !server.users.containsKey(id) || id.equals(call.userId)) return null;
                if ("Status".equals(parts[5])) return setStatus(call, id);
                if ("Block".equals(parts[5])) return block(call, id);
                return null;
            case "Users":
                if ("GET".equals(method) && id != null && parts.length == 5) return userById(call.userId, id);
                return null;
            case "UserImages":
                if ("GET".equals(method) && id != null && parts.length == 5) return userImages(call.userId, id);
                return null;
            case "UserVisits":
                if ("GET".equals(method) && id == null) return server.json(visitsOf(call.userId));
                if ("POST".equals(method) && id != null && parts.length == 5) return registerVisit(call.userId, id);
                return null;
            default:
                return null;
        }
    }

    // Relations

    /** Records what another user did in the app: a reaction ("Favorite", "Likes", "Removed", "Blocked") on a user. */
    public void react(String userId, String otherId, String status)
    {
        synchronized (server)
        {
            setRelation(userId, otherId, status, "Blocked".equals(status) ? "Other" : null);
        }
    }

    /** Records that a user opened another's profile, as POST /api/v2/UserVisits/{id} does. */
    public void visit(String visitorId, String visitedId)
    {
        synchronized (server)
        {
            registerVisit(visitorId, visitedId);
        }
    }

    /** The status of the other user as the user sees it, as the app is told it. */
    public String status(String userId, String otherId)
    {
        synchronized (server)
        {
            return statusSeenBy(userId, otherId);
        }
    }

    /** How many visits the visitor paid the visited user. */
    public long visits(String visitorId, String visitedId)
    {
        synchronized (server)
        {
            return visits.stream().filter(v -> v.visitor.equals(visitorId) && v.visited.equals(visitedId)).count();
        }
    }

    /** Drops the removed or blocked relations of each reset the user asked the profile area for since the last call. */
    void applyResets(String userId)
    {
        List<String> resets = server.profile.resets.getOrDefault(userId, new ArrayList<>());
        for (int i = resetsApplied.getOrDefault(userId, 0); i < resets.size(); i++)
        {
            String status = resets.get(i);
            relations.getOrDefault(userId, new LinkedHashMap<>()).values().removeIf(relation -> relation.status.equals(status));
        }
        resetsApplied.put(userId, resets.size());
    }

    /** The relation the user set on the other, or null. */
    String relation(String userId, String otherId)
    {
        Map<String, Relation> own = relations.get(userId);
        Relation relation = own == null ? null : own.get(otherId);
        return relation == null ? null : relation.status;
    }

    /** The status of the other user as the user sees it: a like answered with a like is a match. */
    String statusSeenBy(String userId, String otherId)
    {
        String own = relation(userId, otherId);
        if (own == null) return "None";
        if ("Likes".equals(own) && "Likes".equals(relation(otherId, userId))) return "Match";
        return own;
    }

    boolean hidden(String userId, String otherId)
    {
        return "Blocked".equals(relation(otherId, userId));
    }

    void setRelation(String userId, String otherId, String status, String reason)
    {
        LinkedHashMap<String, Relation> own = relations.computeIfAbsent(userId, u -> new LinkedHashMap<>());
        own.remove(otherId);
        own.put(otherId, new Relation(status, reason));
    }

    MockResponse setStatus(ReplacementServer.Call call, String otherId)
    {
        JsonObject body = server.gson.fromJson(call.body, JsonObject.class);
        String status = body == null || !body.has("status") ? null : body.get("status").getAsString();
        if (!"Favorite".equals(status) && !"Likes".equals(status) && !"Removed".equals(status) && !"None".equals(status))
        {
            return server.error(400, 1100, "Unsupported status: " + status);
        }
        if ("None".equals(status)) relations.getOrDefault(call.userId, new LinkedHashMap<>()).remove(otherId);
        else setRelation(call.userId, otherId, status, null);
        return server.json(profile(call.userId, otherId));
    }

    MockResponse block(ReplacementServer.Call call, String otherId)
    {
        JsonObject body = server.gson.fromJson(call.body, JsonObject.class);
        if (body == null || !body.has("reason") || body.get("reason").isJsonNull()) return server.error(400, 1100, "A reason is required");
        setRelation(call.userId, otherId, "Blocked", body.get("reason").getAsString());
        return new MockResponse().setResponseCode(200);
    }

    JsonObject counters(String userId)
    {
        JsonObject counters = new JsonObject();
        counters.addProperty("likeCount", listed(userId, "Likes").size());
        counters.addProperty("favoriteCount", listed(userId, "Favorites").size());
        return counters;
    }

    // Lists

    /** The other users on the user's Favorites or Likes list, the latest reaction first. */
    List<String> listed(String userId, String list)
    {
        String wanted = "Likes".equals(list) ? "Likes" : "Favorite";
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Relation> entry : relations.getOrDefault(userId, new LinkedHashMap<>()).entrySet())
        {
            if (wanted.equals(entry.getValue().status) && server.users.containsKey(entry.getKey()) && !hidden(userId, entry.getKey()))
            {
                ids.add(0, entry.getKey());
            }
        }
        return ids;
    }

    /** One page of a list; the continuation token is the position of the page's first profile. */
    JsonObject page(String userId, String list, String continuationToken)
    {
        List<String> ids = listed(userId, list);
        int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
        int to = Math.min(ids.size(), from + pageSize);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(profile(userId, ids.get(i)));
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("continuationToken", to < ids.size() ? String.valueOf(to) : "");
        return page;
    }

    /** Other users the account's search preferences match, by name, leaving out those it reacted to and those that blocked it.
     * They carry no sort order: the app numbers recommendations in the order they first arrive. */
    JsonObject recommendations(String userId, int size)
    {
        JsonObject account = server.users.get(userId);
        JsonArray items = new JsonArray();
        List<JsonObject> others = new ArrayList<>(server.users.values());
        others.sort(Comparator.comparing(other -> string(other, "name"), Comparator.nullsLast(Comparator.naturalOrder())));
        for (JsonObject other : others)
        {
            String otherId = other.get("id").getAsString();
            if (items.size() >= size) break;
            if (otherId.equals(userId) || relation(userId, otherId) != null || hidden(userId, otherId)) continue;
            if (!matches(account, other)) continue;
            JsonObject profile = profile(userId, otherId);
            profile.addProperty("status", "Recommended");
            items.add(profile);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        return page;
    }

    static boolean matches(JsonObject account, JsonObject other)
    {
        String preference = string(account, "genderPreference");
        String gender = string(account, "gender");
        String otherGender = string(other, "gender");
        if ("OppositeGender".equals(preference) && (gender == null || gender.equals(otherGender))) return false;
        if ("SameGender".equals(preference) && (gender == null || !gender.equals(otherGender))) return false;
        int age = age(other);
        int minimum = account.has("minimumAge") ? account.get("minimumAge").getAsInt() : 0;
        int maximum = account.has("maximumAge") ? account.get("maximumAge").getAsInt() : 0;
        return (minimum <= 0 || age >= minimum) && (maximum <= 0 || age <= maximum);
    }

    static int age(JsonObject user)
    {
        String birthday = string(user, "birthday");
        return birthday == null ? 0 : Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears();
    }

    static String string(JsonObject object, String key)
    {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    // Users

    /** Another user as the user sees it: the public fields and the status between them. */
    JsonObject profile(String userId, String otherId)
    {
        JsonObject other = server.users.get(otherId);
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"id", "gender", "name", "birthday", "postalCode", "city", "description", "profileImage", "openChat"})
        {
            if (other.has(key)) profile.add(key, other.get(key));
        }
        // Users who share a chat see its id (calls are placed in it) and, without another relation, the chat status.
        ChatRoutes.Room room = server.chat.roomBetween(userId, otherId);
        if (room != null) profile.addProperty("chatId", room.chatId);
        String status = statusSeenBy(userId, otherId);
        profile.addProperty("status", room != null && "None".equals(status) ? "Chats" : status);
        Map<String, Relation> own = relations.get(userId);
        if (own != null && own.containsKey(otherId)) profile.addProperty("statusDateModified", date(own.get(otherId).date));
        return profile;
    }

    MockResponse userById(String userId, String otherId)
    {
        if (!server.users.containsKey(otherId) || hidden(userId, otherId)) return server.error(404, 2001, "User not found");
        if (otherId.equals(userId)) return null;
        return server.json(profile(userId, otherId));
    }

    /** Another user's gallery, as the profile area keeps it. */
    MockResponse userImages(String userId, String otherId)
    {
        if (!server.users.containsKey(otherId) || hidden(userId, otherId)) return server.error(404, 2001, "User not found");
        JsonArray images = new JsonArray();
        for (JsonObject image : server.profile.userImages.getOrDefault(otherId, new ArrayList<>())) images.add(image);
        return server.json(images);
    }

    // Visits

    MockResponse registerVisit(String userId, String visitedId)
    {
        if (!server.users.containsKey(visitedId)) return server.error(404, 2001, "User not found");
        if (!visitedId.equals(userId)) visits.add(new Visit(userId, visitedId));
        return new MockResponse().setResponseCode(200);
    }

    /** The user's visitors, each once with the latest visit, the newest first; those it blocked or removed left out. */
    JsonArray visitsOf(String userId)
    {
        Map<String, Visit> latest = new LinkedHashMap<>();
        for (int i = visits.size() - 1; i >= 0; i--)
        {
            Visit visit = visits.get(i);
            if (!visit.visited.equals(userId) || latest.containsKey(visit.visitor)) continue;
            String own = relation(userId, visit.visitor);
            if ("Blocked".equals(own) || "Removed".equals(own) || hidden(userId, visit.visitor)) continue;
            latest.put(visit.visitor, visit);
        }
        JsonArray answer = new JsonArray();
        for (Visit visit : latest.values())
        {
            JsonObject entry = new JsonObject();
            entry.add("user", profile(userId, visit.visitor));
            entry.addProperty("dateCreated", date(visit.date));
            answer.add(entry);
        }
        return answer;
    }

    static String date(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static int intQuery(ReplacementServer.Call call, String name, int fallback)
    {
        String value = call.request.getRequestUrl().queryParameter(name);
        return value == null ? fallback : Integer.parseInt(value);
    }
}
