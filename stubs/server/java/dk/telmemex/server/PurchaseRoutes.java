// The purchase area of the replacement server: charms (a paid first message that opens a chat) and the Plus
// memberships bought in the app store. The store can't be asked here whether a token is paid, so each store
// purchase token is taken at its word, but only once: a token used before is refused (PurchaseHasAlreadyBeenUsed).
package dk.telmemex.server;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

public class PurchaseRoutes implements ReplacementServer.Routes
{
    static final long DAY = 24L * 60 * 60 * 1000;

    final ReplacementServer server;
    /** Every store purchase token the server has accepted. */
    public final Set<String> usedTokens = new HashSet<>();

    public PurchaseRoutes(ReplacementServer server)
    {
        this.server = server;
    }

    @Override
    public MockResponse route(ReplacementServer.Call call)
    {
        if (!"POST".equals(call.request.getMethod())) return null;
        switch (call.path)
        {
            case "/api/v2/Charm/SendCharm": return sendCharm(call);
            case "/api/v2/Subscription/BuySevenDays": return buyMembership(call, "Plus7Days", 7 * DAY);
            case "/api/v2/Subscription/BuyMonthly": return buyMembership(call, "Plus", 30 * DAY);
            default: return null;
        }
    }

    MockResponse sendCharm(ReplacementServer.Call call)
    {
        JsonObject body = server.gson.fromJson(call.body, JsonObject.class);
        String toUserId = body.has("userId") ? body.get("userId").getAsString() : null;
        String message = body.has("message") && !body.get("message").isJsonNull() ? body.get("message").getAsString() : "";
        if (toUserId == null || !server.users.containsKey(toUserId) || toUserId.equals(call.userId))
        {
            return server.error(404, 2001, "User not found");
        }
        MockResponse refused = usePurchase(body.getAsJsonObject("purchase"));
        if (refused != null) return refused;
        server.chat.charm(call.userId, toUserId, message);
        return server.json(server.chat.roomJson(server.chat.roomBetween(call.userId, toUserId), call.userId));
    }

    /** Writes the membership and its expiry, counted from now, into the user. */
    MockResponse buyMembership(ReplacementServer.Call call, String level, long length)
    {
        JsonObject user = server.users.get(call.userId);
        if (user == null) return server.error(404, 2001, "User not found");
        MockResponse refused = usePurchase(server.gson.fromJson(call.body, JsonObject.class));
        if (refused != null) return refused;
        user.addProperty("accountLevel", level);
        user.addProperty("accountLevelExpireDateTime", ChatRoutes.date(System.currentTimeMillis() + length));
        return server.json(user);
    }

    /** Takes a purchase {google:{token}, isTest}; null when its token is new, else the error to answer. */
    MockResponse usePurchase(JsonObject purchase)
    {
        JsonObject google = purchase == null ? null : purchase.getAsJsonObject("google");
        String token = google == null || !google.has("token") || google.get("token").isJsonNull() ? "" : google.get("token").getAsString();
        if (token.isEmpty()) return server.error(400, 1120, "PurchaseInvalid");
        if (!usedTokens.add(token)) return server.error(400, 1130, "PurchaseHasAlreadyBeenUsed");
        return null;
    }
}
