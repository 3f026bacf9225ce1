/*
 * Classifies Uris by the prefix of their string form and extracts asset paths. Checks are plain,
 * case-sensitive string prefix matches; resolving a real file path is passed to FilePathResolver.
 */
package dk.telmemex.app.util;

import android.content.Context;
import android.net.Uri;

public class UriUtils {

    public static boolean isAssetUri(Uri uri) {
        // Matches only the exact lowercase prefix with three slashes.
        return uri.toString().startsWith("file:///android_asset/");
    }

    public static boolean isContentUri(Uri uri) {
        return uri.toString().startsWith("content://");
    }

    public static boolean isContentOrStorageUri(Uri uri) {
        // Accepts content Uris as well as file Uris under /storage/.
        return uri.toString().startsWith("content://") || uri.toString().startsWith("file:///storage/");
    }

    public static boolean isDataUri(Uri uri) {
        return uri.toString().startsWith("file:///data/");
    }

    public static String getAssetPath(Context context, Uri uri) {
        String uriString = uri.toString();
        return uriString.substring("file:///android_asset/".length());
    }

    public static String getFilePath(Context context, Uri uri) {
        return FilePathResolver.getPath(context, uri);
    }

}
