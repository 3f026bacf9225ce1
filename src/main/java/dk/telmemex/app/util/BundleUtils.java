/*
 * Reads typed values from an Android Bundle that may be null, returning a caller-chosen default
 * instead. Most getters check the bundle for null and use Bundle's own default-taking getter. The
 * Uri getter instead relies on catching an exception, and the Serializable getter checks that the
 * key is present before reading.
 */
package dk.telmemex.app.util;

import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;

public class BundleUtils {

    public static boolean getBooleanOr(Bundle bundle, String key, boolean defaultValue) {
        boolean value;
        if (bundle != null) {
            // Bundle returns defaultValue when the key is missing or holds a value of another
            // type.
            value = bundle.getBoolean(key, defaultValue);
        } else {
            value = defaultValue;
        }
        return value;
    }

    public static int getIntOr(Bundle bundle, String key, int defaultValue) {
        int value;
        if (bundle != null) {
            value = bundle.getInt(key, defaultValue);
        } else {
            value = defaultValue;
        }
        return value;
    }

    public static long getLongOr(Bundle bundle, String key, long defaultValue) {
        long value;
        if (bundle != null) {
            value = bundle.getLong(key, defaultValue);
        } else {
            value = defaultValue;
        }
        return value;
    }

    public static String getStringOr(Bundle bundle, String key, String defaultValue) {
        String value;
        if (bundle != null) {
            value = bundle.getString(key, defaultValue);
        } else {
            value = defaultValue;
        }
        return value;
    }

    public static Uri getUriOr(Bundle bundle, String key, Uri defaultValue) {
        Uri value;

        // A null bundle throws here and the catch returns defaultValue. A missing key makes
        // getParcelable return null, so null comes back, not defaultValue.
        try {
            value = bundle.getParcelable(key);
        } catch (Exception ex) {
            value = defaultValue;
        }

        return value;
    }

    public static <T extends Serializable> T getSerializableOr(Bundle bundle, String key, T defaultValue) {
        T value;
        // A key that is present but mapped to null returns null, not defaultValue.
        if (bundle != null && bundle.containsKey(key)) {
            // The cast is unchecked, so a value of another Serializable type is only caught where
            // the caller uses it as T.
            value =(T) bundle.getSerializable(key);
        } else {
            value = defaultValue;
        }
        return value;
    }

}
