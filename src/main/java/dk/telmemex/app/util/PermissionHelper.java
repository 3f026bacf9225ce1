package dk.telmemex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dk.telmemex.app.logging.Logger;

/**
 * Builds the intents for features that the caller has obtained the runtime permissions for.
 */
public final class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    private PermissionHelper() {
    }

    /**
     * An intent for the device's camera app that writes the photo to a new file in the pictures
     * folder; the file's Uri is the intent's {@link MediaStore#EXTRA_OUTPUT}. The caller needs the
     * CAMERA and WRITE_EXTERNAL_STORAGE permissions.
     * @return the intent, or null when there is no camera app or the file cannot be created
     */
    @Nullable
    public static Intent openCamera(@NonNull Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Logger.warn(TAG, "No camera app available");
            return null;
        }
        File photoFile;
        try {
            photoFile = createPhotoFile();
        } catch (IOException e) {
            Logger.error(TAG, "Could not create the photo file", e);
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        return intent;
    }

    private static File createPhotoFile() throws IOException {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile(name, ".jpg", directory);
    }
}
