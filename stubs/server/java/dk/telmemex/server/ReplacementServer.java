// Replacement of the app's backend, which can't be had here: a small working server on MockWebServer that keeps
// users, one-time codes and tokens in memory and computes each answer from the requests. Its SMS gateway stand-in
// records every code it "sends" (see sentCodes). Hawk calls are checked with hawk-core's server side, the rest
// need a bearer access token that expires.
package dk.telmemex.server;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wealdtech.hawk.HawkCredentials;
import com.wealdtech.hawk.HawkServer;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ReplacementServer extends Dispatcher
{
    public static final int PORT = 8089;
    static final String HAWK_KEY_ID = "TelmeMex";
    static final String HAWK_KEY = "Bearer Release";

    final Gson gson = new Gson();
    final MockWebServer web = new MockWebServer();
    final SecureRandom random = new SecureRandom();
    final HawkServer hawk = new HawkServer.Builder().build();
    final HawkCredentials hawkCredentials = new HawkCredentials.Builder()
            .keyId(HAWK_KEY_ID).key(HAWK_KEY).algorithm(HawkCredentials.Algorithm.SHA256).build();

    /** Users by id, as the app reads them from GET /api/v2/Users. */
    public final Map<String, JsonObject> users = new HashMap<>();
    /** Every code the SMS gateway stand-in sent, by phone number (country code + number). */
    public final Map<String, List<String>> sentCodes = new HashMap<>();
    final Map<String, String> validationTokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    /** How long an access token lives. */
    public long accessTokenLifetimeMillis = 15 * 60 * 1000;
    /** The other areas of the API, each in its own class; asked in turn for a path the account area doesn't serve. */
    final List<Routes> areas = new ArrayList<>();

    /** One area of the API: answers the calls it serves, or null for a path that isn't its own. */
    public interface Routes
    {
        MockResponse route(Call call);

        /** Whether the call is served without a token (images fetched by URL, the reporting SDK's reports). */
        default boolean open(Call call)
        {
            return false;
        }
    }

    /** Chats, mails and the live events websocket; other areas call chat.push(userId, type, data) for their events. */
    public final ChatRoutes chat = new ChatRoutes(this);
    /** The own profile: patches, avatar, gallery images, deletion, resets, postal codes, and the SDK's reports. */
    public final ProfileRoutes profile = new ProfileRoutes(this);
    /** Browsing: recommendations, Favorites and Likes, relations, other users and their galleries, visits. */
    public final BrowseRoutes browse = new BrowseRoutes(this);

    /** Call tokens and rooms, and the devices registered for push. */
    public final CallRoutes calls = new CallRoutes(this);

    public ReplacementServer()
    {
        areas.add(calls);
        areas.add(chat);
        areas.add(new SignupRoutes(this));
        areas.add(profile);
        areas.add(browse);
        areas.add(new PurchaseRoutes(this));
    }

    static class Token
    {
        final String userId;
        final long expires;

        Token(String userId, long expires)
        {
            this.userId = userId;
            this.expires = expires;
        }
    }

    /** One request: its path without the query, its body read once, and the user its bearer token belongs to. */
    public static class Call
    {
        public final RecordedRequest request;
        public final String path;
        public final String body;
        /** The body as sent, for binary parts (multipart images). */
        public final byte[] bytes;
        public String userId;

        Call(RecordedRequest request)
        {
            this.request = request;
            this.path = request.getPath().split("\\?")[0];
            this.bytes = request.getBody().readByteArray();
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public ReplacementServer start(int port) throws IOException
    {
        web.setDispatcher(this);
        web.start(port);
        return this;
    }

    public void stop() throws IOException
    {
        web.shutdown();
    }

    public RecordedRequest takeRequest() throws InterruptedException
    {
        return web.takeRequest();
    }

    public int requestCount()
    {
        return web.getRequestCount();
    }

    /** Adds a user to the store with the defaults that sign-up gives. */
    public synchronized JsonObject addUser(String phoneCountryCode, String phoneNumber, String name, String gender, String birthday)
    {
        JsonObject user = new JsonObject();
        user.addProperty("id", UUID.randomUUID().toString());
        user.addProperty("phoneCountryCode", phoneCountryCode);
        user.addProperty("phoneNumber", phoneNumber);
        user.addProperty("name", name);
        user.addProperty("gender", gender);
        user.addProperty("birthday", birthday);
        user.addProperty("accountLevel", "Basis");
        user.addProperty("genderPreference", "OppositeGender");
        user.addProperty("openChat", true);
        users.put(user.get("id").getAsString(), user);
        return user;
    }

    public synchronized String lastCode(String phone)
    {
        List<String> codes = sentCodes.get(phone);
        return codes == null ? null : codes.get(codes.size() - 1);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request)
    {
        Call call = new Call(request);
        try
        {
            if (request.getHeader("Authorization") != null && request.getHeader("Authorization").startsWith("Hawk "))
            {
                if (!hawkValid(call)) return error(401, 1000, "Invalid Hawk signature");
            }
            else if (areas.stream().noneMatch(area -> area.open(call)))
            {
                Token token = accessTokens.get(bearer(request));
                if (token == null || token.expires < System.currentTimeMillis()) return new MockResponse().setResponseCode(401);
                call.userId = token.userId;
            }
            return route(call);
        }
        catch (RuntimeException e)
        {
            return error(400, 1100, String.valueOf(e.getMessage()));
        }
    }

    MockResponse route(Call call)
    {
        String route = call.request.getMethod() + " " + call.path;
        switch (route)
        {
            case "POST /api/v2/PhoneVerification/Create": return createVerification(call);
            case "POST /api/v2/PhoneVerification/Validate": return validateVerification(call);
            case "POST /api/v2/Authorization/Token": return token(call);
            case "GET /api/v2/Users": return userOnly(call) ? json(users.get(call.userId)) : error(404, 2001, "User not found");
            default:
                for (Routes area : areas)
                {
                    MockResponse response = area.route(call);
                    if (response != null) return response;
                }
                return error(404, 1000, "No such path: " + route);
        }
    }

    boolean userOnly(Call call)
    {
        return call.userId != null && users.containsKey(call.userId);
    }

    MockResponse createVerification(Call call)
    {
        JsonObject body = gson.fromJson(call.body, JsonObject.class);
        String phone = body.get("phoneCountryCode").getAsString() + body.get("phoneNumber").getAsString();
        boolean exists = userByPhone(phone) != null;
        String scenario = body.get("scenario").getAsString();
        if ("ExistingUser".equals(scenario) && !exists) return error(400, 2001, "No user has this phone number");
        if ("NewUser".equals(scenario) && exists) return error(400, 2002, "A user already has this phone number");
        String code = String.format("%04d", random.nextInt(10000));
        sentCodes.computeIfAbsent(phone, p -> new ArrayList<>()).add(code);
        return new MockResponse().setResponseCode(200);
    }

    MockResponse validateVerification(Call call)
    {
        JsonObject body = gson.fromJson(call.body, JsonObject.class);
        String phone = body.get("phoneCountryCode").getAsString() + body.get("phoneNumber").getAsString();
        String code = body.get("verificationCode").getAsString();
        List<String> codes = sentCodes.get(phone);
        if (codes == null || !code.equals(codes.get(codes.size() - 1))) return error(400, 1140, "Wrong code");
        String token = UUID.randomUUID().toString();
        validationTokens.put(token, phone);
        JsonObject answer = new JsonObject();
        answer.addProperty("phoneNumberValidationToken", token);
        return json(answer);
    }

    MockResponse token(Call call)
    {
        Map<String, String> form = form(call.body);
        String userId;
        if ("password".equals(form.get("grant_type")))
        {
            String phone = validationTokens.get(form.get("password"));
            if (phone == null || !phone.equals(form.get("username"))) return error(400, 1140, "Invalid validation token");
            JsonObject user = userByPhone(phone);
            if (user == null) return error(400, 2001, "User not found");
            validationTokens.remove(form.get("password"));
            userId = user.get("id").getAsString();
        }
        else if ("refresh_token".equals(form.get("grant_type")))
        {
            userId = refreshTokens.remove(form.get("refresh_token"));
            if (userId == null || !users.containsKey(userId)) return error(400, 1000, "Invalid refresh token");
        }
        else return error(400, 1100, "Unsupported grant type");
        return json(issueTokens(userId));
    }

    /** A new access token and refresh token for the user, as the token endpoint answers. */
    public synchronized JsonObject issueTokens(String userId)
    {
        JsonObject answer = new JsonObject();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(userId, System.currentTimeMillis() + accessTokenLifetimeMillis));
        refreshTokens.put(refresh, userId);
        answer.addProperty("access_token", access);
        answer.addProperty("refresh_token", refresh);
        return answer;
    }

    /** Makes every access token handed out so far expire now. */
    public synchronized void expireAccessTokens()
    {
        accessTokens.replaceAll((token, old) -> new Token(old.userId, 0));
    }

    public JsonObject userByPhone(String phone)
    {
        for (JsonObject user : users.values())
        {
            if (phone.equals(user.get("phoneCountryCode").getAsString() + user.get("phoneNumber").getAsString())) return user;
        }
        return null;
    }

    boolean hawkValid(Call call)
    {
        try
        {
            ImmutableMap<String, String> header = hawk.splitAuthorizationHeader(call.request.getHeader("Authorization"));
            if (!HAWK_KEY_ID.equals(header.get("id"))) return false;
            String contentType = call.request.getHeader("Content-Type");
            boolean hashed = header.containsKey("hash");
            if (hashed && !header.get("hash").equals(payloadHash(contentType, call.body))) return false;
            String hash = hashed ? header.get("hash") : null;
            URI uri = URI.create("http://localhost:" + web.getPort() + call.request.getPath());
            hawk.authenticate(hawkCredentials, uri, call.request.getMethod(), header, hash, hashed);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** Hawk's payload hash: SHA-256 of "hawk.1.payload", the media type and the body, one a line. */
    static String payloadHash(String contentType, String body) throws Exception
    {
        String mediaType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(("hawk.1.payload\n" + mediaType + "\n" + body + "\n").getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    static String bearer(RecordedRequest request)
    {
        String header = request.getHeader("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    static Map<String, String> form(String body)
    {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&"))
        {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) fields.put(decode(parts[0]), decode(parts[1]));
        }
        return fields;
    }

    static String decode(String value)
    {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    public MockResponse json(Object body)
    {
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    public MockResponse error(int status, int code, String message)
    {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("errorMessage", message);
        return json(body).setResponseCode(status);
    }
}
