/*
 * Builds strings for HTTP authorization: a bearer header value made by concatenation, and a Hawk
 * payload hash. createPayloadHash normalizes the content type and body into one text, sha256
 * hashes its UTF-8 bytes, and the digest is returned as base64 on a single line.
 */
package dk.telmemex.app.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Values for the Authorization header: the OAuth bearer form, and the payload hash a Hawk
 * signature needs.
 */
public final class AuthHeaders {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private AuthHeaders() {
    }

    /**
     * "Bearer &lt;token&gt;", the header value for calls made with the access token; the Hawk
     * signing key is built the same way from the build type.
     */
    @NonNull
    public static String bearerHeader(@Nullable Object token) {
        return "Bearer " + token;
    }

    /**
     * The Hawk payload hash: base64 of the SHA-256 of "hawk.1.payload\n", the content type
     * (lower case, without parameters such as the charset), the body and a final newline.
     */
    @NonNull
    public static String createPayloadHash(@Nullable String contentType, @Nullable String body) {
        String mimeType = contentType != null ? contentType : "";
        // Only the media type before the first ';' counts; after trim and lower case,
        // "Application/JSON; charset=utf-8" becomes "application/json".
        int parameters = mimeType.indexOf(';');
        if (parameters >= 0) {
            mimeType = mimeType.substring(0, parameters);
        }
        // A null content type or body is hashed as empty text, so null and "" give the same hash;
        // Locale.US keeps the lower-casing independent of the device language.
        String normalized = "hawk.1.payload\n"
                + mimeType.trim().toLowerCase(Locale.US) + "\n"
                + (body != null ? body : "") + "\n";
        // NO_WRAP leaves out line breaks, so the hash fits in a single header value.
        return Base64.encodeToString(sha256(normalized), Base64.NO_WRAP);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
