/*
 * Cancels a set of Retrofit calls at once, skipping null entries and calls already cancelled; a
 * null array does nothing.
 */
package dk.telmemex.app.util;

import retrofit2.Call;

/**
 * Retrofit call helpers.
 */
public final class CallUtils {

    private CallUtils() {
    }

    /**
     * Cancels every call that is not null and not cancelled yet.
     */
    public static void cancelAll(Call<?>... calls) {
        if (calls == null) {
            return;
        }
        for (Call<?> call : calls) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
    }
}
