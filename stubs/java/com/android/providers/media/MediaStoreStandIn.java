// Stands in for the device's media store (the provider behind MediaStore.AUTHORITY), which Robolectric lacks. An app
// that targets an SDK below 30 hands the camera app a file:// output Uri; the platform then asks the media store to
// scan that file and puts the Uri it answers in the camera intent. This stand-in keeps no media index: it answers
// the scan with the file's own Uri, so the camera app writes the photo where the app looks for it. Tests put it on
// the device with Robolectric.setupContentProvider.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaStoreStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The scan_file call: the scanned file's Uri under Intent.EXTRA_STREAM. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // The method name and extras go unused, so any call gets this answer, while the device's
        // media store acts only on the calls it knows.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
