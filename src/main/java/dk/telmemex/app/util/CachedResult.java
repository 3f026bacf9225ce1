/*
 * Holds an immutable pair: a cached value and an optional Cancelable for a fetch in flight.
 * isLoading reads the Cancelable's state each time it is called, so the same instance stops
 * reporting loading once that work finishes.
 */
package dk.telmemex.app.util;

import android.support.annotation.Nullable;

/**
 * The value a manager has cached right now, together with the call (if any) it started to
 * fetch a fresh value. The fresh value is delivered to the manager's listeners, not here.
 */
public class CachedResult<T> {
    private final T result;
    @Nullable private final Cancelable pendingCall;

    public CachedResult(T result) {
        this(result, null);
    }

    public CachedResult(T result, @Nullable Cancelable pendingCall) {
        this.result = result;
        this.pendingCall = pendingCall;
    }

    public T getResult() {
        return result;
    }

    @Nullable
    public Cancelable getPendingCall() {
        return pendingCall;
    }

    public boolean isLoading() {
        // A null pending call counts as finished, so a result built with the one-argument
        // constructor is never loading.
        return !Cancelables.isFinished(pendingCall);
    }

    @Override
    public String toString() {
        return "CachedResult{" + result + (isLoading() ? ", loading" : "") + "}";
    }
}
