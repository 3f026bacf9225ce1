// The sign-up area of the replacement server: postal code look-up from a small file of real Danish postal codes
// (stubs/server/resources/postalcodes.csv), the avatar uploaded during sign-up (kept in memory, answered with a
// token that user creation takes), user creation from every field the app sends, and the avatars served back by URL.
package dk.telmemex.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

public class SignupRoutes implements ReplacementServer.Routes
{
    static final String POSTAL_CODES_FILE = "stubs/server/resources/postalcodes.csv";
    static final String AVATARS = "/images/avatars/";
    static final Pattern POSTAL_CODE = Pattern.compile("/api/v2/PostalCodes/([^/]+)");

    final ReplacementServer server;
    /** City by 4-digit postal code. */
    public final Map<String, String> cities = new LinkedHashMap<>();
    /** Avatar image id by the token its upload answered; a token is used up by the user it is given to. */
    final Map<String, String> avatarTokens = new HashMap<>();
    /** Avatar JPEGs by image id. */
    public final Map<String, byte[]> avatars = new HashMap<>();

    public SignupRoutes(ReplacementServer server)
    {
        this.server = server;
        try
        {
            for (String line : Files.readAllLines(Paths.get(POSTAL_CODES_FILE), StandardCharsets.UTF_8))
            {
                String[] fields = line.split(",", 2);
                if (fields.length == 2) cities.put(fields[0].trim(), fields[1].trim());
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read " + POSTAL_CODES_FILE, e);
        }
    }

    @Override
    public boolean open(ReplacementServer.Call call)
    {
        return "GET".equals(call.request.getMethod()) && call.path.startsWith(AVATARS);
    }

    @Override
    public MockResponse route(ReplacementServer.Call call)
    {
        String method = call.request.getMethod();
        Matcher postalCode = POSTAL_CODE.matcher(call.path);
        if ("GET".equals(method) && postalCode.matches()) return postalCode(postalCode.group(1));
        if ("GET".equals(method) && call.path.startsWith(AVATARS)) return avatar(call.path.substring(AVATARS.length()));
        if ("POST".equals(method) && call.path.equals("/api/v2/Users/SignUpProfileImageAvatar")) return uploadAvatar(call);
        if ("POST".equals(method) && call.path.equals("/api/v2/Users")) return createUser(call);
        return null;
    }

    MockResponse postalCode(String code)
    {
        String city = cities.get(code);
        if (city == null) return server.error(404, 1110, "Unknown postal code " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("postalCode", code);
        answer.addProperty("city", city);
        return server.json(answer);
    }

    MockResponse avatar(String name)
    {
        byte[] jpeg = avatars.get(name.replaceFirst("\\.jpg$", ""));
        if (jpeg == null) return server.error(404, 1000, "No such image");
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(jpeg));
    }

    MockResponse uploadAvatar(ReplacementServer.Call call)
    {
        byte[] jpeg = imagePart(call);
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8)
        {
            return server.error(400, 1100, "No JPEG image part");
        }
        String id = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        avatars.put(id, jpeg);
        avatarTokens.put(token, id);
        JsonObject answer = new JsonObject();
        answer.addProperty("imageToken", token);
        answer.addProperty("imageUrl", avatarUrl(id));
        return server.json(answer);
    }

    MockResponse createUser(ReplacementServer.Call call)
    {
        JsonObject body = server.gson.fromJson(call.body, JsonObject.class);
        String countryCode = text(body, "phoneCountryCode");
        String number = text(body, "phoneNumber");
        String phone = countryCode + number;
        if (!phone.equals(server.validationTokens.get(text(body, "phoneNumberValidationToken"))))
        {
            return server.error(400, 1140, "Phone number not verified");
        }
        if (server.userByPhone(phone) != null) return server.error(400, 2002, "A user already has this phone number");
        String name = text(body, "name");
        if (name.trim().isEmpty()) return server.error(400, 1100, "Name missing");
        String gender = text(body, "gender");
        if (!Arrays.asList("Male", "Female").contains(gender)) return server.error(400, 1100, "Unknown gender " + gender);
        String city = cities.get(text(body, "postalCode"));
        if (city == null) return server.error(400, 1110, "Unknown postal code");
        String imageId = avatarTokens.remove(text(body, "profileImageToken"));
        if (imageId == null) return server.error(400, 1100, "No uploaded avatar for this token");

        JsonObject user = server.addUser(countryCode, number, name.trim(), gender, birthday(text(body, "birthday")));
        user.addProperty("genderPreference", text(body, "genderPreference"));
        user.addProperty("postalCode", text(body, "postalCode"));
        user.addProperty("city", city);
        user.addProperty("description", text(body, "description"));
        user.addProperty("profileImage", avatarUrl(imageId));
        return server.json(user);
    }

    String avatarUrl(String id)
    {
        return "http://localhost:" + ReplacementServer.PORT + AVATARS + id + ".jpg";
    }

    /** The app sends the birthday as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; users hold it in the answers' date form. */
    static String birthday(String sent)
    {
        try
        {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            out.setTimeZone(TimeZone.getTimeZone("UTC"));
            return out.format(in.parse(sent));
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Bad birthday " + sent);
        }
    }

    static String text(JsonObject body, String field)
    {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
    }

    /** The bytes of the multipart part named "image", or null. */
    static byte[] imagePart(ReplacementServer.Call call)
    {
        String type = call.request.getHeader("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!boundary.find()) return null;
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String latin = new String(call.bytes, StandardCharsets.ISO_8859_1);
        int at = latin.indexOf("--" + boundary.group(1));
        while (at >= 0)
        {
            int headersEnd = latin.indexOf("\r\n\r\n", at);
            if (headersEnd < 0) return null;
            int end = latin.indexOf(new String(delimiter, StandardCharsets.ISO_8859_1), headersEnd);
            if (end < 0) return null;
            if (latin.substring(at, headersEnd).contains("name=\"image\""))
            {
                return Arrays.copyOfRange(call.bytes, headersEnd + 4, end);
            }
            at = end + 2;
        }
        return null;
    }
}
