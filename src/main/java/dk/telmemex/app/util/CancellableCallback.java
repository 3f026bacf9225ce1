/*
 * Callback with a third outcome, onCancel, for work that may be stopped before it completes.
 */
package dk.telmemex.app.util;

/**
 * A callback for work that can be cancelled: each run ends in exactly one of onSuccess, onError
 * or onCancel.
 */
public interface CancellableCallback<TResult, TError> extends Callback<TResult, TError> {
    void onCancel();
}
