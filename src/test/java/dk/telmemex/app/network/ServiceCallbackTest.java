/*
 * Checks ServiceCallback by calling its onResponse and onFailure directly, with real or built
 * responses. Every notification is recorded in told in order: the session's failure listener adds
 * listener with the type, and onError adds error with the type and HTTP code. Each assertion
 * compares the whole list, so it also checks that the listener is told before onError. call
 * requests a code for a number that the server answers with an error.
 */
package dk.telmemex.app.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import dk.telmemex.app.App;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.network.rest.PhoneVerificationService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.network.rest.callback.ServiceCallback.ServiceErrorType;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/** How ServiceCallback maps answers and failures to ServiceErrorType, and whom it tells. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallbackTest extends ServerTest
{
    /**
     * Shared by the listener and the callback, so their relative order is kept.
     */
    final List<String> told = new ArrayList<>();
    final ServiceCallback<Void> callback = new ServiceCallback<Void>()
    {
        @Override
        public void onSuccess(Void response)
        {
            told.add("success");
        }

        @Override
        public void onError(ServiceErrorType errorType, int httpResponseCode, Throwable e)
        {
            told.add("error " + errorType.name() + " " + httpResponseCode);
        }
    };

    @Before
    public void startServer() throws Exception
    {
        // Registered before every test, so each mapped error is expected to reach the listener
        // first.
        App.getSession().setFailureListener((type, code, e) -> told.add("listener " + type.name()));
    }

    Call<Void> call()
    {
        return App.getRestClient().getPhoneVerificationService()
                .requestCode(new PhoneVerificationService.RequestCodeRequest("45", "99999999", false));
    }

    @Test
    public void serverErrorCodeMapsToItsTypeAfterTellingTheListener() throws Exception
    {
        Call<Void> call = call();
        // execute runs the call synchronously, and its response is passed to onResponse by hand
        // instead of through enqueue.
        callback.onResponse(call, call.execute());
        assertEquals(List.of("listener UserNotFound", "error UserNotFound 400"), told);
    }

    @Test
    public void unreadableErrorBodyAndUnknownCodeMapToDefault() throws Exception
    {
        // A body that is not JSON, and a JSON errorCode the client does not know, both map to
        // Default while keeping the HTTP code.
        callback.onResponse(call(), Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), "<html>")));
        callback.onResponse(call(), Response.error(400, ResponseBody.create(MediaType.parse("application/json"), "{\"errorCode\":4242}")));
        assertEquals(List.of("listener Default", "error Default 500", "listener Default", "error Default 400"), told);
    }

    @Test
    public void failuresMapToOfflineUnreachableOrDefault()
    {
        // With a network present, a refused connection maps to ServerUnreachable and any other
        // IOException to Default; failures carry code 0 because there is no response.
        callback.onFailure(call(), new ConnectException("refused"));
        callback.onFailure(call(), new IOException("reset"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same ConnectException maps to NoInternet instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        callback.onFailure(call(), new ConnectException("refused"));
        assertEquals(List.of("listener ServerUnreachable", "error ServerUnreachable 0", "listener Default", "error Default 0",
                "listener NoInternet", "error NoInternet 0"), told);
    }

    @Test
    public void canceledCallSkipsTheListener()
    {
        Call<Void> call = call();
        // On a canceled call the failure maps to Canceled, and the session listener is never told.
        call.cancel();
        callback.onFailure(call, new IOException("Canceled"));
        assertEquals(List.of("error Canceled 0"), told);
    }
}
