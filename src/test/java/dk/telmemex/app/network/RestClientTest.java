/*
 * Checks what the REST client adds to calls made against the test server. signIn issues tokens for
 * the user and stores them as a signed-in app holds them: the access token in the OTP manager and
 * the refresh token in preferences. Each test runs one call synchronously with execute, then reads
 * the server's recorded request, its request count or the stored tokens. The order of signIn,
 * expiring the tokens and replacing the refresh token decides which path the client takes.
 */
package dk.telmemex.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.telmemex.app.App;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.network.rest.PhoneVerificationService;
import dk.telmemex.app.ui.onboarding.OnboardingSplashActivity;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

/** The headers, bearer token, Hawk signature and token refresh that RestClientFactory adds to every call. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest extends ServerTest
{
    JsonObject user;

    @Before
    public void startServer() throws Exception
    {
        user = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
    }

    void signIn()
    {
        // Tokens come straight from the server for the user's id, without any sign-in screens.
        JsonObject tokens = server.issueTokens(user.get("id").getAsString());
        App.getSession().getManager().getOtpManager().setAccessToken(tokens.get("access_token").getAsString());
        App.getPreferences().setRefreshToken(tokens.get("refresh_token").getAsString());
    }

    @Test
    public void hawkCallIsSignedAndCarriesAppHeaders() throws Exception
    {
        Response<Void> response = App.getRestClient().getPhoneVerificationService()
                .requestCode(new PhoneVerificationService.RequestCodeRequest("45", "12345678", false)).execute();
        assertEquals(200, response.code());
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Authorization").startsWith("Hawk id=\"TelmeMex\""));
        assertEquals("android", request.getHeader("X-App-Platform"));
        assertEquals("1.7.1 (101)", request.getHeader("X-App-Version"));
        assertTrue(request.getHeader("X-App").startsWith("dk.telmemex.app (platform=android/"));
        // The server keys sent codes by country code plus number, and one code was recorded.
        assertEquals(1, server.sentCodes.get("4512345678").size());
    }

    @Test
    public void bearerCallCarriesAccessToken() throws Exception
    {
        signIn();
        Response<OwnProfile> response = App.getRestClient().getUsersService().login().execute();
        assertEquals(user.get("id").getAsString(), response.body().getId());
        // The header must be exactly Bearer followed by the stored access token.
        assertEquals("Bearer " + App.getSession().getManager().getOtpManager().getAccessToken(), server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void callWithoutAccessTokenStopsBeforeTheNetwork() throws Exception
    {
        // With no access token stored, the client answers 418 itself and the server counts zero
        // requests.
        assertEquals(418, App.getRestClient().getUsersService().login().execute().code());
        assertEquals(0, server.requestCount());
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheCallRetried() throws Exception
    {
        signIn();
        String oldRefresh = App.getPreferences().getRefreshToken();
        server.expireAccessTokens();
        Response<OwnProfile> response = App.getRestClient().getUsersService().login().execute();
        assertEquals(200, response.code());
        // Three requests in all: the refused call, the refresh and the retry. The refresh also
        // replaces the stored refresh token.
        assertEquals(3, server.requestCount());
        assertNotEquals(oldRefresh, App.getPreferences().getRefreshToken());
    }

    @Test
    public void refusedRefreshLogsOutAndRestartsAtSplash() throws Exception
    {
        signIn();
        server.expireAccessTokens();
        // A refresh token the server never issued makes the refresh fail.
        App.getPreferences().setRefreshToken("not-issued");
        assertEquals(401, App.getRestClient().getUsersService().login().execute().code());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A failed refresh logs out, starts the splash screen and clears the refresh token, and
        // the call returns 401.
        assertEquals(OnboardingSplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(!App.getPreferences().hasRefreshToken());
    }
}
