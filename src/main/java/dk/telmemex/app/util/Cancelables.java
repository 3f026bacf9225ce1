/*
 * Static helpers that guard Cancelable calls against null: cancel skips null and finished work,
 * cancelAll applies cancel to each entry, and isFinished treats null as done.
 */
package dk.telmemex.app.util;

/**
 * Null-safe helpers for {@link Cancelable}s kept in fields that may not have been set yet.
 */
public final class Cancelables {

    private Cancelables() {
    }

    /**
     * Cancels the work unless it is null or already finished.
     */
    public static void cancel(Cancelable cancelable) {
        if (cancelable != null && !cancelable.isFinished()) {
            cancelable.cancel();
        }
    }

    public static void cancelAll(Cancelable... cancelables) {
        for (Cancelable cancelable : cancelables) {
            // Each entry goes through cancel, so null and finished entries are skipped one by one.
            cancel(cancelable);
        }
    }

    /**
     * A null cancelable counts as finished, so a new call may be started in its place.
     */
    public static boolean isFinished(Cancelable cancelable) {
        return cancelable == null || cancelable.isFinished();
    }
}
