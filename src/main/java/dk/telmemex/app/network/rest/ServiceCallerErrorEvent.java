/*
 * Captures one failed service call as a registry event. create stores the call, error type, code
 * and throwable, and handle passes the same four values unchanged to every registered callback.
 */
package dk.telmemex.app.network.rest;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

import retrofit2.Call;

/**
 * Event that replays a stored service error to each registered ServiceCaller.ServiceCallback.
 */
final class ServiceCallerErrorEvent implements ListenerRegistry.ListenerEvent
{
    /**
     * A raw Call, so listeners receive it without its response type.
     */
    private final Call call;
    private final ServiceCallback.ServiceErrorType errorType;
    /**
     * Passed on as given; nothing here checks or interprets the code.
     */
    private final int errorCode;
    private final Throwable throwable;

    private ServiceCallerErrorEvent(Call call,
                              ServiceCallback.ServiceErrorType errorType,
                              int errorCode,
                              Throwable throwable)
    {
        this.call = call;
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.throwable = throwable;
    }

    /**
     * The constructor is private, so this factory is the only way to build the event.
     */
    public static ListenerRegistry.ListenerEvent create(
            Call call,
            ServiceCallback.ServiceErrorType errorType,
            int errorCode,
            Throwable throwable)
    {
        return new ServiceCallerErrorEvent(call, errorType, errorCode, throwable);
    }

    @Override
    public void handle(Object listener)
    {
        // The cast means only a registry of ServiceCaller.ServiceCallback may dispatch this event.
        // Any other listener type throws ClassCastException.
        ((ServiceCaller.ServiceCallback) listener).onError(call, errorType, errorCode, throwable);
    }
}
