/*
 * Runs one Retrofit call at a time and forwards its outcome to every registered listener. request
 * cancels any call it still holds, enqueues the new one through an adapter callback, and keeps it
 * so that cancelRequest can stop it. Listeners receive the call itself along with each result or
 * error.
 */
package dk.telmemex.app.network.rest;

import dk.telmemex.app.network.rest.callback.ServiceCallback.ServiceErrorType;
import dk.telmemex.app.util.ListenerRegistry;

import retrofit2.Call;

public class ServiceCaller<TResponse> extends ListenerRegistry<ServiceCaller.ServiceCallback<TResponse>> {

    private Call<TResponse> call = null;

    public ServiceCaller() {
        this("ThreadedSafeServiceCaller");
    }

    public ServiceCaller(String name) {
        super(name);
    }

    public ServiceCaller(String name, boolean threadSafe) {
        super(name, threadSafe);
    }

    public void request(final Call<TResponse> call) {
        if (call == null) {
            throw new NullPointerException("call");
        }

        // Only the latest request is kept; the one it replaces is cancelled first.
        if (this.call != null) {
            this.call.cancel();
        }

        // The lambdas capture the parameter call, not the field, so each listener learns which
        // call a result belongs to.
        call.enqueue(new dk.telmemex.app.network.rest.callback.ServiceCallback<TResponse>() {

            @Override
            public void onSuccess(final TResponse response) {
                dispatchEvent(listener -> listener.onSuccess(call, response));
            }

            @Override
            public void onError(ServiceErrorType errorType, int code, Throwable throwable) {
                dispatchEvent(listener -> listener.onError(call, errorType, code, throwable));
            }
        });
        this.call = call;
    }

    public void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
    }

    public interface ServiceCallback<TResponse> {
        void onSuccess(Call<TResponse> call, TResponse response);

        void onError(Call<TResponse> call, ServiceErrorType errorType, int code, Throwable throwable);
    }
}
