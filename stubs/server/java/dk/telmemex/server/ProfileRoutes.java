// The own-profile area of the replacement server: profile patches, the avatar and the gallery images
// (kept in memory and served back by URL), account deletion, the resets of removed and blocked
// profiles, and the reporting SDK's report endpoint, which records every report. Postal codes are
// the sign-up area's (SignupRoutes.cities).
package dk.telmemex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class ProfileRoutes implements ReplacementServer.Routes
{
    static final String IMAGES = "/images/";
    static final String REPORTS = "/api/v1/projects/";
    static final List<String> GENDER_PREFERENCES = Arrays.asList("OppositeGender", "SameGender", "AnyGender");

    final ReplacementServer server;
    /** Each user's gallery, in order: {imageId, imageUrl}. */
    public final Map<String, List<JsonObject>> userImages = new HashMap<>();
    /** The bytes of every image uploaded, by the id in its URL. */
    public final Map<String, byte[]> imageBytes = new HashMap<>();
    /** The resets each user asked for, in order ("Removed" or "Blocked"). */
    public final Map<String, List<String>> resets = new HashMap<>();
    /** Deleted accounts by id, with the request that deleted them. */
    public final Map<String, JsonObject> deletedUsers = new HashMap<>();
    /** Every report the reporting SDK sent: {kind, body}. */
    public final List<JsonObject> reports = new ArrayList<>();

    public ProfileRoutes(ReplacementServer server)
    {
        this.server = server;
    }

    /** City by postal code: the table the sign-up area's postal code lookup answers from. */
    Map<String, String> cities()
    {
        for (ReplacementServer.Routes area : server.areas)
        {
            if (area instanceof SignupRoutes) return ((SignupRoutes) area).cities;
        }
        return new HashMap<>();
    }

    @Override
    public boolean open(ReplacementServer.Call call)
    {
        return call.path.startsWith(IMAGES) || call.path.startsWith(REPORTS);
    }

    @Override
    public MockResponse route(ReplacementServer.Call call)
    {
        String method = call.request.getMethod();
        String path = call.path;
        if (path.startsWith(IMAGES) && method.equals("GET")) return image(path.substring(IMAGES.length()));
        if (path.startsWith(REPORTS) && method.equals("POST")) return report(call);
        if (!path.startsWith("/api/v2/Users") && !path.startsWith("/api/v2/UserImages") && !path.startsWith("/api/v2/UserRelations/Reset")) return null;
        if (!server.userOnly(call)) return server.error(404, 2001, "User not found");
        JsonObject user = server.users.get(call.userId);
        switch (method + " " + path)
        {
            case "PATCH /api/v2/Users": return patch(user, call);
            case "POST /api/v2/Users/ProfileImageAvatar": return avatar(user, call);
            case "DELETE /api/v2/Users": return deleteUser(call);
            case "GET /api/v2/UserImages": return server.json(images(call.userId));
            case "POST /api/v2/UserImages": return addImage(call);
            case "POST /api/v2/UserRelations/ResetRemoved": return reset(call, "Removed");
            case "POST /api/v2/UserRelations/ResetBlocked": return reset(call, "Blocked");
            default:
                if (method.equals("DELETE") && path.startsWith("/api/v2/UserImages/")) return deleteImage(call, path.substring(path.lastIndexOf('/') + 1));
                return null;
        }
    }

    /**
     * Applies JSON Patch replaces to the user: "/Name" is the field name, and so on. A postal code
     * must be known and brings its city; a patch with any bad operation changes nothing.
     */
    MockResponse patch(JsonObject user, ReplacementServer.Call call)
    {
        JsonObject changed = user.deepCopy();
        for (JsonElement element : server.gson.fromJson(call.body, JsonArray.class))
        {
            JsonObject operation = element.getAsJsonObject();
            if (!"replace".equals(operation.get("op").getAsString())) return server.error(400, 1100, "Only replace is supported");
            String path = operation.get("path").getAsString();
            JsonElement value = operation.get("value");
            switch (path)
            {
                case "/Name":
                    if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) return server.error(400, 1100, "A name is required");
                    changed.addProperty("name", value.getAsString().trim());
                    break;
                case "/Description":
                    changed.addProperty("description", value == null || value.isJsonNull() ? "" : value.getAsString());
                    break;
                case "/PostalCode":
                    String code = value == null || value.isJsonNull() ? null : value.getAsString();
                    if (code == null || !cities().containsKey(code)) return server.error(400, 1110, "Unknown postal code: " + code);
                    changed.addProperty("postalCode", code);
                    changed.addProperty("city", cities().get(code));
                    break;
                case "/OpenChat":
                    changed.addProperty("openChat", Boolean.parseBoolean(value.getAsString()));
                    break;
                case "/GenderPreference":
                    if (!GENDER_PREFERENCES.contains(value.getAsString())) return server.error(400, 1100, "Unknown gender preference");
                    changed.addProperty("genderPreference", value.getAsString());
                    break;
                case "/MinimumAge":
                case "/MaximumAge":
                case "/MaximumDistance":
                    int number = value.getAsInt();
                    if (number < 0) return server.error(400, 1100, "Negative " + path.substring(1));
                    changed.addProperty(Character.toLowerCase(path.charAt(1)) + path.substring(2), number);
                    break;
                default:
                    return server.error(400, 1100, "Unknown path: " + path);
            }
        }
        if (changed.has("minimumAge") && changed.has("maximumAge") && changed.get("minimumAge").getAsInt() > changed.get("maximumAge").getAsInt())
        {
            return server.error(400, 1100, "Minimum age above maximum age");
        }
        for (Map.Entry<String, JsonElement> field : changed.entrySet()) user.add(field.getKey(), field.getValue());
        return server.json(user);
    }

    MockResponse avatar(JsonObject user, ReplacementServer.Call call)
    {
        byte[] image = filePart(call);
        if (image == null) return server.error(400, 1100, "No image");
        user.addProperty("profileImage", store(image));
        return server.json(user);
    }

    MockResponse deleteUser(ReplacementServer.Call call)
    {
        JsonObject request = call.body.isEmpty() ? new JsonObject() : server.gson.fromJson(call.body, JsonObject.class);
        deletedUsers.put(call.userId, request);
        server.users.remove(call.userId);
        for (JsonObject image : images(call.userId)) imageBytes.remove(idOf(image.get("imageUrl").getAsString()));
        userImages.remove(call.userId);
        server.accessTokens.values().removeIf(token -> token.userId.equals(call.userId));
        server.refreshTokens.values().removeIf(call.userId::equals);
        return new MockResponse().setResponseCode(200);
    }

    List<JsonObject> images(String userId)
    {
        return userImages.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    /** Adds an image to the gallery, or with ?oldImageId= puts it in that image's place. */
    MockResponse addImage(ReplacementServer.Call call)
    {
        byte[] bytes = filePart(call);
        if (bytes == null) return server.error(400, 1100, "No image");
        List<JsonObject> gallery = images(call.userId);
        String oldImageId = call.request.getRequestUrl().queryParameter("oldImageId");
        int position = gallery.size();
        if (oldImageId != null && !oldImageId.isEmpty())
        {
            position = indexOf(gallery, oldImageId);
            if (position < 0) return server.error(404, 1100, "No such image: " + oldImageId);
            imageBytes.remove(idOf(gallery.remove(position).get("imageUrl").getAsString()));
        }
        else if (gallery.size() >= 6) return server.error(400, 1100, "The gallery holds six images");
        JsonObject image = new JsonObject();
        image.addProperty("imageId", UUID.randomUUID().toString());
        image.addProperty("imageUrl", store(bytes));
        gallery.add(position, image);
        return server.json(image);
    }

    MockResponse deleteImage(ReplacementServer.Call call, String imageId)
    {
        List<JsonObject> gallery = images(call.userId);
        int position = indexOf(gallery, imageId);
        if (position < 0) return server.error(404, 1100, "No such image: " + imageId);
        imageBytes.remove(idOf(gallery.remove(position).get("imageUrl").getAsString()));
        return new MockResponse().setResponseCode(200);
    }

    MockResponse reset(ReplacementServer.Call call, String kind)
    {
        resets.computeIfAbsent(call.userId, id -> new ArrayList<>()).add(kind);
        return new MockResponse().setResponseCode(200);
    }

    MockResponse image(String id)
    {
        byte[] bytes = imageBytes.get(id);
        if (bytes == null) return new MockResponse().setResponseCode(404);
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(bytes));
    }

    MockResponse report(ReplacementServer.Call call)
    {
        JsonObject report = new JsonObject();
        report.addProperty("kind", call.path.substring(call.path.lastIndexOf('/') + 1));
        report.add("body", server.gson.fromJson(call.body, JsonElement.class));
        reports.add(report);
        return new MockResponse().setResponseCode(200);
    }

    static int indexOf(List<JsonObject> gallery, String imageId)
    {
        for (int i = 0; i < gallery.size(); i++)
        {
            if (gallery.get(i).get("imageId").getAsString().equals(imageId)) return i;
        }
        return -1;
    }

    String store(byte[] bytes)
    {
        String id = UUID.randomUUID().toString();
        imageBytes.put(id, bytes);
        return "http://localhost:" + server.web.getPort() + IMAGES + id;
    }

    static String idOf(String url)
    {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** The bytes of the multipart body's file part (the one with a filename), or null. */
    static byte[] filePart(ReplacementServer.Call call)
    {
        String type = call.request.getHeader("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        byte[] body = call.bytes;
        int start = find(body, boundary, 0);
        while (start >= 0)
        {
            int headersEnd = find(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            int next = find(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("filename=")) return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            start = next;
        }
        return null;
    }

    static int find(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++)
            {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
