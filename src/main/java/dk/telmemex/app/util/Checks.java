/*
 * Static null checks that return their argument unchanged, so they can be used inline, and throw
 * NullPointerException for null.
 */
package dk.telmemex.app.util;

/**
 * Argument checks.
 */
public final class Checks {

    private Checks() {
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
