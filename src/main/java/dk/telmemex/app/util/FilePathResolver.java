/*
 * Resolves a picked-content Uri to a filesystem path in up to three steps. A file Uri gives its
 * own path, and a content Uri is first queried for the MediaStore data column. When that yields no
 * readable file, the content stream is copied to a new file in the cache directory. Any other
 * scheme, a failed query or a failed copy ends in null, so callers only need a null check.
 */
package dk.telmemex.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dk.telmemex.app.logging.Logger;

/**
 * Turns a Uri of picked content into a path of a readable file.
 */
public final class FilePathResolver {

    private static final String TAG = "FilePathResolver";

    private FilePathResolver() {
    }

    /**
     * A file Uri gives its own path. A content Uri gives the file path the provider reports, or,
     * when it reports none that can be read, a copy of the content in the app's cache.
     * @return the path, or null when the content cannot be read
     */
    @Nullable
    public static String getPath(@NonNull Context context, @NonNull Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Schemes other than file and content, such as http, give null.
            return null;
        }
        String dataPath = queryDataColumn(context, uri);
        // A path the provider reports may still be unreadable by this app, so it is checked before
        // use.
        if (dataPath != null && new File(dataPath).canRead()) {
            return dataPath;
        }
        return copyToCache(context, uri);
    }

    @Nullable
    private static String queryDataColumn(@NonNull Context context, @NonNull Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; a null cursor from query is allowed and is simply
        // not closed.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider left the column out of the result.
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (RuntimeException e) {
            // Providers that do not know the column may throw instead of leaving it out
            Logger.debug(TAG, "No data column for " + uri, e);
        }
        return null;
    }

    @Nullable
    private static String copyToCache(@NonNull Context context, @NonNull Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // With a null suffix, File.createTempFile uses ".tmp"; every call makes a new file,
            // and nothing here deletes it.
            File file = File.createTempFile("picked", null, context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KiB chunks until read returns -1 at the end of the stream, writing
                // only the bytes read in each pass.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // Failures both when opening the stream and during the copy end here with null.
            Logger.error(TAG, "Could not copy " + uri, e);
            return null;
        }
    }
}
