/*
 * Two-method result interface for code that reports an outcome asynchronously; the type parameters
 * fix the value and error types, and CancellableCallback adds a third outcome.
 */
package dk.telmemex.app.util;

/**
 * Receives the outcome of an operation: exactly one of onSuccess or onError is called, on the
 * thread the operation reports from (the main thread for the image loaders).
 * <p>
 * The typed callback handed to managers and loaders: the success value comes first, the error
 * second, e.g. {@code Callback<Void, Throwable>}.
 */
public interface Callback<TResult, TError> {
    void onSuccess(TResult result);

    void onError(TError error);
}
