/*
 * Small helpers that create a WeakReference and read its referent, treating a null reference as a
 * collected one.
 */
package dk.telmemex.app.util;

import java.lang.ref.WeakReference;

public abstract class WeakRefUtils {

    public static <T> WeakReference<T> createWeak(T referent) {
        return new WeakReference<T>(referent);
    }

    public static <T> T getReferent(WeakReference<T> weakRef) {
        // Returns null both for a null reference and for a collected referent.
        return weakRef == null ? null : weakRef.get();
    }

}
