package dk.telmemex.app.util;

/**
 * The typed callback handed to managers and loaders: the success value comes first, the error
 * second, e.g. {@code Callback2<Void, Throwable>}.
 */
public interface Callback2<TResult, TError> extends Callback<TResult, TError> {
}
