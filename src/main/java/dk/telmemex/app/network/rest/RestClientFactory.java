/*
 * Builds the single Retrofit instance the REST services share, and the OkHttp client behind it. An
 * interceptor replaces each outgoing request's headers with app, device and authorization headers
 * from buildHeaders. A request that carries an AuthType header is signed with Hawk; any other
 * request uses the session's bearer access token. A request left without a usable Authorization
 * value is answered locally with status 418 instead of being sent. On a 401 response the
 * authenticator refreshes tokens synchronously and retries; if the refresh fails, it resets the
 * app and opens the onboarding splash screen. Retrofit, the authenticator and the executor are
 * each created on first use and then reused.
 */
package dk.telmemex.app.network.rest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import dk.telmemex.app.App;
import dk.telmemex.app.AppInfo;
import dk.telmemex.app.AppSession;
import dk.telmemex.app.ui.onboarding.OnboardingSplashActivity;
import dk.telmemex.app.util.AuthHeaders;
import dk.telmemex.app.util.GsonFactory;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.logging.Logger;

import com.wealdtech.hawk.HawkClient;
import com.wealdtech.hawk.HawkCredentials;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClientFactory
{
    private static final String TAG = "RestClientFactory";

    final AppInfo appConfig;
    final AppSession appState;
    /**
     * Created by getAuthenticator on its first call; the same instance is installed in the client.
     */
    private Authenticator authenticator;
    private Retrofit retrofit;
    /**
     * The single thread backs OkHttp's Dispatcher, so enqueued calls run one after another on it.
     */
    private ExecutorService singleThreadExecutorService;

    public RestClientFactory(AppInfo appConfig, AppSession appState)
    {
        this.appConfig = appConfig;
        this.appState = appState;
    }

    /**
     * Built on the first call and cached, so later config changes do not rebuild the client.
     * Headers are still computed again for each request inside the interceptor, so token changes
     * apply.
     */
    public Retrofit getRetrofit()
    {
        if (retrofit == null)
        {
            // The array is empty, so buildGson registers no extra deserializers here.
            DeserializerEntry[] customDeserializers = new DeserializerEntry[0];

            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

            // Only debug builds go through applyDebugSsl.
            if (appConfig.isDebug())
            {
                applyDebugSsl(httpClientBuilder);
            }

            // This interceptor is added before the logging interceptor, so the logger sees the
            // rewritten headers. Requests it short-circuits are never logged.
            httpClientBuilder.addInterceptor(chain ->
            {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();

                SignedRequest signedRequest = null;

                // Only the presence of AuthType matters; its value is not read. The header itself
                // is dropped, because requestBuilder.headers below replaces every original header.
                if (original.header("AuthType") != null)
                {
                    // The body is copied to a string so the signature covers the payload.
                    signedRequest = SignedRequest.create(
                            original.url().uri(),
                            original.method(),
                            bodyToString(original.body()),
                            contentTypeOf(original.body()));
                }

                Map<String, String> restHeaders = buildHeaders(appState, appConfig, signedRequest);

                String authHeader = restHeaders.get("Authorization");
                // A missing header counts as no auth. So does a value that is only the word Bearer
                // plus whitespace, since it trims to empty. A Hawk signature passes unless it is
                // empty.
                if (authHeader == null ||
                        TextUtils.isEmpty(authHeader.replace("Bearer", "").trim()))
                {
                    Response cancelledResponse = null;
                    Logger.debug(TAG, "Trying to request with no auth, this is NOT okay, so cancelling the request");
                    // The made-up response never reaches the network. Callers see status 418,
                    // message NO AUTH and an empty body. Because it is not a 401, the
                    // authenticator is not invoked.
                    cancelledResponse = new Response.Builder()
                            .code(418)
                            .request(chain.request())
                            .message("NO AUTH")
                            .body(ResponseBody.create(null, ""))
                            .protocol(Protocol.HTTP_1_1)
                            .build();
                    return cancelledResponse;
                }

                // Headers.of replaces the whole header set and rejects null values, so every entry
                // buildHeaders returns must be non-null.
                requestBuilder.headers(Headers.of(restHeaders));

                Request request = requestBuilder.build();
                return chain.proceed(request);
            });

            // Developer builds get 20-second connect, read and write timeouts plus HTTP logging.
            if (appConfig.isDeveloperBuild())
            {
                httpClientBuilder.connectTimeout(20, TimeUnit.SECONDS);
                httpClientBuilder.readTimeout(20, TimeUnit.SECONDS);
                httpClientBuilder.writeTimeout(20, TimeUnit.SECONDS);

                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                httpClientBuilder.addInterceptor(loggingInterceptor);

                // BASIC, HEADERS, BODY
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                // The last setLevel call wins, so headers and bodies of requests and responses are
                // logged.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            }

            // OkHttp consults this on 401 responses.
            httpClientBuilder.authenticator(getAuthenticator());
            // Async calls run on the shared executor from getExecutorService.
            httpClientBuilder.dispatcher(new Dispatcher(getExecutorService()));


            OkHttpClient httpClient = httpClientBuilder.build();

            GsonConverterFactory gsonConverterFactory = buildGson(customDeserializers);

            String baseUrl = appConfig.getBuildTypeLabel();

            // Compile & mix everything together
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(gsonConverterFactory)
                    .build();
        }

        return retrofit;
    }

    /**
     * OkHttp calls this for each 401, and returning null stops retrying and hands the 401 to the
     * caller. countPriorResponses counts the current response as 1. So the first 401 counts 1 and
     * the second counts 2, and both are retried after a refresh. The third counts 3 and gets null.
     * A retry copies the failed request with only the Authorization header replaced by the new
     * bearer token.
     */
    public Authenticator getAuthenticator()
    {
        if (authenticator == null)
        {
            authenticator = (Route route, Response response) ->
            {
                Request newRequest = null;

                if (countPriorResponses(response) < 3)
                {
                    // Refresh synchronously and keep waiting for it to be done
                    Call<OAuthService.TokenResponse> tokenRefreshCall = App.getSession().getManager().getOtpManager().refreshTokens(
                            App.getPreferences().getRefreshToken());
                    // execute blocks the current OkHttp thread until the refresh answers. An
                    // IOException from it propagates out of the authenticator.
                    retrofit2.Response<OAuthService.TokenResponse> tokenRefreshResponse = tokenRefreshCall.execute();

                    if (tokenRefreshResponse.isSuccessful())
                    {
                        // Both new tokens are saved before the retry is built, so later requests
                        // and refreshes use the new pair.
                        App.getPreferences().setRefreshToken(tokenRefreshResponse.body().refreshToken);
                        App.getSession().getManager().getOtpManager().setAccessToken(tokenRefreshResponse.body().accessToken);

                        // Return the new request
                        newRequest = response.request().newBuilder()
                                .header("Authorization",
                                        AuthHeaders.bearerHeader(tokenRefreshResponse.body().accessToken))
                                .build();
                    } else
                    {
                        // On a failed refresh the session is reset with Logout scope and the
                        // splash screen is launched. The intent is started from the App instance
                        // rather than an activity, so it needs NEW_TASK; CLEAR_TASK empties the
                        // back stack. newRequest stays null, so the 401 reaches the caller.
                        App.getInstance().reset(App.ResetScope.Logout);
                        Intent launchIntent =
                                OnboardingSplashActivity.createIntent(App.getInstance(), OnboardingSplashActivity.EntryMethod.Logout);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        App.getInstance().startActivity(launchIntent);
                    }
                }

                return newRequest;
            };
        }

        return authenticator;
    }

    /**
     * Created once and shared with the Dispatcher built in getRetrofit.
     */
    public ExecutorService getExecutorService()
    {
        if (singleThreadExecutorService == null)
        {
            singleThreadExecutorService = Executors.newSingleThreadExecutor();
        }
        return singleThreadExecutorService;
    }

    /**
     * Counts the whole response chain, this response included. For example, a response with two
     * earlier responses behind it yields 3.
     */
    private int countPriorResponses(Response response)
    {
        int result = 1;
        while ((response = response.priorResponse()) != null)
        {
            result++;
        }

        return result;
    }

    /**
     * Returns the body decoded as UTF-8. A null body gives an empty string, and a body that fails
     * to write gives "ERROR". The copy is made through a separate Buffer.
     */
    private String bodyToString(final RequestBody request)
    {
        String body = "ERROR";
        try
        {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            body = buffer.readUtf8();
        } catch (final IOException e)
        { /** Silently ignored */ }

        if (request == null)
            body = "";

        return body;
    }

    /**
     * Falls back to application/json when the body or its content type is absent. The result feeds
     * the payload hash in sign.
     */
    final String contentTypeOf(RequestBody requestBody)
    {
        return requestBody != null && requestBody.contentType() != null
                ? requestBody.contentType().toString()
                : "application/json";
    }

    /**
     * Builds a TLS context from the platform's default X509 trust manager and installs it together
     * with DefaultHostnameVerifier. Any failure, including the lack of an X509 manager, becomes an
     * IllegalStateException, which stops client construction.
     */
    @SuppressLint("TrulyRandom")
    private void applyDebugSsl(OkHttpClient.Builder httpClientBuilder)
    {
        Logger.error(TAG, "*** APPLYING DEBUG SSL CONFIGURATION ***");

        // Install the platform's default trust manager
        try
        {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            trustManagerFactory.init((KeyStore) null);

            X509TrustManager defaultTrustManager = null;
            // The first X509TrustManager in the returned array is the one used.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers())
            {
                if (trustManager instanceof X509TrustManager)
                {
                    defaultTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (defaultTrustManager == null)
            {
                throw new IllegalStateException("No default X509TrustManager");
            }

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{defaultTrustManager}, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            httpClientBuilder.sslSocketFactory(sslSocketFactory, defaultTrustManager);
            httpClientBuilder.hostnameVerifier(DefaultHostnameVerifier.getInstance());
        } catch (Exception e)
        {
            throw new IllegalStateException(
                    "Urgh, hack failed!  Perhaps it was best this way =)", e);
        }
    }

    <TService> TService createService(Class<TService> serviceType)
    {
        // Each call makes a new Retrofit proxy, which is why RestServices caches the results.
        return getRetrofit().create(serviceType);
    }

    /**
     * Starts from GsonFactory's builder and adds each entry's deserializer for its class. A null
     * or empty array adds nothing.
     */
    private static GsonConverterFactory buildGson(DeserializerEntry<?>[] deserializerEntries)
    {
        GsonBuilder gsonBuilder = GsonFactory.createGson();
        if (deserializerEntries != null && deserializerEntries.length > 0)
        {
            for (DeserializerEntry<?> customDeserializer : deserializerEntries)
            {
                gsonBuilder.registerTypeAdapter(customDeserializer.typeT,
                        customDeserializer.jsonDeserializer);
            }
        }

        Gson gson = GsonFactory.buildGson(gsonBuilder);
        return GsonConverterFactory.create(gson);
    }

    // When a request carries the AuthType header, the Authorization header is a signature of the request instead of the bearer token
    public static Map<String, String> buildHeaders(AppSession appState,
                                                   AppInfo appConfig,
                                                   SignedRequest signedRequest)
    {
        // A fresh map is built per request, and the interceptor turns it into the full header set.
        Map<String, String> requestHeaders = new HashMap<>();

        String deviceUuid = appState.getDeviceId();

        // X-Device-Id is skipped for a blank id, but X-App below still embeds the id as text, so a
        // null id appears as deviceUUID=null.
        if (!StringUtils.isBlank(deviceUuid))
        {
            requestHeaders.put("X-Device-Id", deviceUuid);
        }

        // The enum name is lowercased with the default locale, e.g. RELEASE becomes release.
        String buildType = appConfig.getBuildType().name().toLowerCase(Locale.getDefault());
        String appId = appConfig.getApplicationId();
        String versionName = appConfig.getVersionName();
        int versionCode = appConfig.getVersionCode();
        boolean debuggingEnabled = appConfig.isDeveloperBuild();
        String appLanguage = appConfig.getAppLanguage();
        String osVersion = Build.VERSION.RELEASE;

        // Example: app id a.b on Android 13 with SDK 33, versionName 2.1, versionCode 42, a
        // release build, debugging off, device id d1 and language da give "a.b
        // (platform=android/13/33; versionName=2.1; versionCode=42; buildType=release;
        // debuggingEnabled=false; deviceUUID=d1; language=da)".
        String xAppHeaderValueFmt = appId + " (platform=android/" + osVersion + "/" + Build.VERSION.SDK_INT
                + "; versionName=" + versionName
                + "; versionCode=" + versionCode
                + "; buildType=" + buildType
                + "; debuggingEnabled=" + debuggingEnabled
                + "; deviceUUID=" + deviceUuid
                + "; language=" + appLanguage + ")";

        // Append an 'X-App' header with the known information about the app
        requestHeaders.put("X-App", xAppHeaderValueFmt);

        // Add other app scope headers
        requestHeaders.put("X-App-Id", "" + appId);
        requestHeaders.put("X-App-Platform", "android");
        // With the example values above this is "2.1 (42)".
        requestHeaders.put("X-App-Version", versionName + " (" + versionCode + ")");
        requestHeaders.put("X-App-Language", appLanguage);

        requestHeaders.put("X-Device-Os-Version", osVersion);

        // A SignedRequest selects the Hawk signature; otherwise the session's current access token
        // goes in as a bearer header.
        String authHeaderValue =
                (signedRequest != null)
                        ? sign(signedRequest)
                        : AuthHeaders.bearerHeader(appState.getManager().getOtpManager().getAccessToken());
        requestHeaders.put("Authorization", authHeaderValue);

        String contentTypeHeaderValue = "application/json";
        // Set the same way for every request, separately from the body type that contentTypeOf
        // supplies to the signature.
        requestHeaders.put("Content-Type", contentTypeHeaderValue);

        // Pass on the system user agent
        String httpUserAgent = System.getProperty("http.agent");
        // Only added when the platform defines the http.agent property.
        if (httpUserAgent != null)
        {
            requestHeaders.put("User-Agent", httpUserAgent);
        }

        return requestHeaders;
    }

    /**
     * Builds Hawk credentials and a client on every call, and hashes the payload from the content
     * type and body. It then produces the Authorization header value for the URI and method, with
     * the remaining arguments passed as null.
     */
    private static String sign(SignedRequest signedRequest)
    {
        HawkCredentials signingConfig =
                new HawkCredentials.Builder()
                        .keyId("TelmeMex")
                        .key(AuthHeaders.bearerHeader(App.getAppInfo().getBuildType()))
                        .algorithm(HawkCredentials.Algorithm.SHA256)
                        .build();

        HawkClient signer = new HawkClient.Builder()
                .credentials(signingConfig)
                .build();

        String contentSha256 =
                AuthHeaders.createPayloadHash(signedRequest.contentType, signedRequest.body);

        String signature =
                signer.generateAuthorizationHeader(signedRequest.uri, signedRequest.method, contentSha256, null, null, null);

        return signature;
    }

    /**
     * Pairs a class with the Gson deserializer that buildGson registers for it.
     */
    public static class DeserializerEntry<T>
    {
        Class<T> typeT;
        JsonDeserializer<T> jsonDeserializer;
    }

    /**
     * Immutable holder for the URI, method, body and content type that sign hashes and signs.
     */
    public static class SignedRequest
    {
        public final URI uri;
        public final String method;
        public final String body;
        public final String contentType;

        private SignedRequest(URI uri, String method, String body, String contentType)
        {
            this.uri = uri;
            this.method = method;
            this.body = body;
            this.contentType = contentType;
        }

        public static SignedRequest create(URI uri, String method, String body, String contentType)
        {
            return new SignedRequest(uri, method, body, contentType);
        }
    }
}
