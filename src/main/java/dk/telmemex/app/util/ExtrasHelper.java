/*
 * Static helpers around Bundle for three holders: plain bundles, intents (directly or through an
 * activity) and fragment arguments. Writers on bundles and intents return their target, so calls
 * can be chained, while fragment writers go through arguments, which creates the argument bundle
 * on first use. Readers never create anything and return the given default when the holder, its
 * extras or the key is missing. Enums are written as Serializable and read back with an unchecked
 * cast, so a key must hold a value of the expected enum type.
 */
package dk.telmemex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Reads and writes intent extras, fragment arguments and bundle values. Enums are stored as
 * Serializable values; a missing key gives the default value.
 */
public final class ExtrasHelper {

    private ExtrasHelper() {
    }

    //--------------------------------------------------------------
    // Checks
    //--------------------------------------------------------------

    public static <T> T requireNonNull(T value) {
        // Same as Checks.requireNonNull: returns the value, or throws NullPointerException for
        // null.
        return Checks.requireNonNull(value);
    }

    public static <T> T requireNonNull(T value, String message) {
        return Checks.requireNonNull(value, message);
    }

    /**
     * The value, or the fallback when the value is null.
     */
    public static <T> T firstNonNull(@Nullable T value, T fallback) {
        // The fallback may itself be null, so the result can still be null.
        return value != null ? value : fallback;
    }

    //--------------------------------------------------------------
    // Bundles
    //--------------------------------------------------------------

    /**
     * A copy of the bundle, or null for a null bundle, so later changes of the original do not
     * reach the copy.
     */
    @Nullable
    public static Bundle copyOf(@Nullable Bundle bundle) {
        // Only the key-value mapping is copied; mutable values such as nested bundles or arrays
        // are still shared with the original.
        return bundle != null ? new Bundle(bundle) : null;
    }

    @NonNull
    public static Bundle putBoolean(@NonNull Bundle bundle, String key, boolean value) {
        bundle.putBoolean(key, value);
        // Returns the same bundle, so several puts can be chained.
        return bundle;
    }

    @NonNull
    public static Bundle putSerializable(@NonNull Bundle bundle, String key, @Nullable Serializable value) {
        bundle.putSerializable(key, value);
        return bundle;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static <T extends Serializable> T getSerializable(@Nullable Bundle bundle, String key) {
        // The cast is unchecked: a value of another type only fails with ClassCastException at the
        // caller's assignment.
        return bundle != null ? (T) bundle.getSerializable(key) : null;
    }

    @Nullable
    public static <E extends Enum<E>> E getEnum(@Nullable Bundle bundle, String key) {
        // A missing key and a null bundle both give null here.
        return getEnum(bundle, key, null);
    }

    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> E getEnum(@Nullable Bundle bundle, String key, @Nullable E defaultValue) {
        // containsKey decides, not a null check: a key stored with a null value gives null, not
        // defaultValue.
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        return (E) bundle.getSerializable(key);
    }

    //--------------------------------------------------------------
    // Intents and activities
    //--------------------------------------------------------------

    @NonNull
    public static Intent putBoolean(@NonNull Intent intent, String key, boolean value) {
        // putExtra returns the same intent, which gives the same chaining as the bundle variants.
        return intent.putExtra(key, value);
    }

    @NonNull
    public static Intent putSerializable(@NonNull Intent intent, String key, @Nullable Serializable value) {
        return intent.putExtra(key, value);
    }

    public static boolean getBoolean(@NonNull Activity activity, String key, boolean defaultValue) {
        Intent intent = activity.getIntent();
        // getBooleanExtra also returns defaultValue when the key is missing.
        return intent != null ? intent.getBooleanExtra(key, defaultValue) : defaultValue;
    }

    @Nullable
    public static <T extends Serializable> T getSerializable(@NonNull Activity activity, String key) {
        Intent intent = activity.getIntent();
        // getExtras gives null when the intent has no extras, and getSerializable(Bundle, ...)
        // turns that into null.
        return intent != null ? getSerializable(intent.getExtras(), key) : null;
    }

    public static <E extends Enum<E>> E getEnum(@Nullable Intent intent, String key, @Nullable E defaultValue) {
        // A null intent and an intent without extras both end in the bundle variant's default.
        return getEnum(intent != null ? intent.getExtras() : null, key, defaultValue);
    }

    public static <E extends Enum<E>> E getEnum(@NonNull Activity activity, String key, @Nullable E defaultValue) {
        return getEnum(activity.getIntent(), key, defaultValue);
    }

    //--------------------------------------------------------------
    // Fragment arguments
    //--------------------------------------------------------------

    /**
     * The fragment's arguments, created and set when it has none yet. Must be called before the
     * fragment is added.
     */
    @NonNull
    private static Bundle arguments(@NonNull Fragment fragment) {
        // Reuses the bundle already set, so repeated puts add keys to one bundle instead of
        // replacing it.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            // Only the first put calls setArguments; later puts change the stored bundle in place.
            fragment.setArguments(arguments);
        }
        return arguments;
    }

    public static void putBoolean(@NonNull Fragment fragment, String key, boolean value) {
        arguments(fragment).putBoolean(key, value);
    }

    public static void putInt(@NonNull Fragment fragment, String key, int value) {
        arguments(fragment).putInt(key, value);
    }

    public static void putString(@NonNull Fragment fragment, String key, @Nullable String value) {
        arguments(fragment).putString(key, value);
    }

    public static void putSerializable(@NonNull Fragment fragment, String key, @Nullable Serializable value) {
        arguments(fragment).putSerializable(key, value);
    }

    public static <E extends Enum<E>> void putEnum(@NonNull Fragment fragment, String key, @Nullable E value) {
        // Stored as Serializable, so getEnum with the same key reads it back.
        arguments(fragment).putSerializable(key, value);
    }

    public static boolean getBoolean(@NonNull Fragment fragment, String key, boolean defaultValue) {
        Bundle arguments = fragment.getArguments();
        // Reads do not go through arguments, so they leave a fragment without arguments unchanged.
        return arguments != null ? arguments.getBoolean(key, defaultValue) : defaultValue;
    }

    public static int getInt(@NonNull Fragment fragment, String key, int defaultValue) {
        Bundle arguments = fragment.getArguments();
        return arguments != null ? arguments.getInt(key, defaultValue) : defaultValue;
    }

    public static String getString(@NonNull Fragment fragment, String key, @Nullable String defaultValue) {
        Bundle arguments = fragment.getArguments();
        // Bundle.getString returns the default also when the key maps to null, unlike getEnum,
        // which returns a stored null.
        return arguments != null ? arguments.getString(key, defaultValue) : defaultValue;
    }

    @Nullable
    public static <T extends Serializable> T getSerializable(@NonNull Fragment fragment, String key) {
        return getSerializable(fragment.getArguments(), key);
    }

    public static <E extends Enum<E>> E getEnum(@NonNull Fragment fragment, String key, @Nullable E defaultValue) {
        return getEnum(fragment.getArguments(), key, defaultValue);
    }
}
