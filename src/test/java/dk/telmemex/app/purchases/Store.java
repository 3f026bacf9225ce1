/*
 * Prepares the purchase tests' device and server side and reads back what the app shows. install
 * registers BillingServiceStandIn as the store package's billing service and binds it. buy records
 * a purchase for a user. call sends an authorised HTTP request to ReplacementServer as a given
 * user, and openProfile feeds what call returns into AppRunner to open a profile screen. shows and
 * find walk a view tree looking for text. install must run before the app binds to billing, which
 * is why the test setups call it in @Before.
 */
package dk.telmemex.app.purchases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import dk.telmemex.app.AppRunner;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.ui.main.browser.BrowserProfileActivity;
import dk.telmemex.app.util.GsonFactory;
import dk.telmemex.server.ReplacementServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Puts the app store's billing stand-in on the device, and finds what the screens show. */
final class Store
{
    /**
     * No instances; every helper is static.
     */
    private Store()
    {
    }

    /** Installs the store's billing service, as the store app on a phone provides it, with nothing owned. */
    static void install()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The component is named under the store package, so a bind intent limited to that package
        // resolves to it.
        ComponentName name = new ComponentName(BillingServiceStandIn.STORE_PACKAGE, BillingServiceStandIn.class.getName());
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(name);
        // The filter on BIND_ACTION lets a bind by action and package find the service;
        // registering the service alone is not enough.
        packages.addIntentFilterForService(name, new IntentFilter(BillingServiceStandIn.BIND_ACTION));
        Intent bind = new Intent(BillingServiceStandIn.BIND_ACTION).setPackage(BillingServiceStandIn.STORE_PACKAGE);
        // Any bindService to this component is answered with the binder from onBind, on a service
        // created through Robolectric so it has gone through onCreate first.
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
        // Cleared after binding, so every test begins with no purchases recorded.
        BillingServiceStandIn.clear();
    }

    /** Records in the store that the user bought the product, as the user paying in the store would. */
    static String buy(String sku, JsonObject user)
    {
        // The purchase is keyed by the user's JSON id; the returned string is whatever
        // recordPurchase hands back.
        return BillingServiceStandIn.recordPurchase(RuntimeEnvironment.getApplication(), sku, user.get("id").getAsString());
    }

    /** Opens the other user's profile page as the signed-in user, with the profile the server gives. */
    static Activity openProfile(AppRunner app, ReplacementServer server, JsonObject me, JsonObject other) throws Exception
    {
        // Fetched with me's token from the same endpoint the app uses for another user's profile.
        String json = call(server, me, "GET", "/api/v2/Users/" + other.get("id").getAsString(), null);
        // Parsed with the app's own Gson, so field names map exactly as they do in the app.
        RecommendedProfile profile = GsonFactory.createDefaultGson().fromJson(json, RecommendedProfile.class);
        app.open(BrowserProfileActivity.newIntent(RuntimeEnvironment.getApplication(), new BrowserProfileActivity.Params(profile)));
        return app.run(1000);
    }

    /** A request to the server as the given user's app would send it; answers the body. */
    static String call(ReplacementServer server, JsonObject user, String method, String path, String body) throws Exception
    {
        // A fresh access token is issued on each call, so no sign-in flow is needed and the
        // request is authorised as exactly this user.
        String token = server.issueTokens(user.get("id").getAsString()).get("access_token").getAsString();
        Request request = new Request.Builder().url("http://localhost:" + ReplacementServer.PORT + path)
                .header("Authorization", "Bearer " + token)
                .method(method, body == null ? null : RequestBody.create(MediaType.get("application/json"), body))
                .build();
        // try-with-resources closes the response; the body is returned whatever the status code,
        // so callers see error bodies too.
        try (Response response = new OkHttpClient().newCall(request).execute())
        {
            return response.body().string();
        }
    }

    /** Whether a view on the activity's window shows the text (a snackbar, a dialog, a label). */
    static boolean shows(Activity activity, String text)
    {
        // Starts at the decor view, so everything in the activity's window is searched, not just
        // its content layout.
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * Depth-first search returning the first TextView whose characters equal text exactly;
     * contentEquals also compares styled text by its characters. Returns null when nothing
     * matches.
     */
    static TextView find(View view, String text)
    {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
