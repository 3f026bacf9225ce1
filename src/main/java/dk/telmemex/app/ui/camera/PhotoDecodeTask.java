/*
 * Decodes the image bytes of a PendingImage into a Bitmap off the main thread. The bytes are read
 * once for their EXIF orientation and once to decode. The bitmap is then shrunk on low-memory
 * devices and rotated by EXIF. It is rotated again by the capture rotation when applyRotation is
 * set, and mirrored for front-camera shots when mirrorHorizontally is set.
 */
package dk.telmemex.app.ui.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.support.media.ExifInterface;

import dk.telmemex.app.util.DeviceMemory;
import dk.telmemex.app.util.ImageUtils;

public class PhotoDecodeTask extends AsyncTask<PendingImage, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(PendingImage... params) {
        return decodeAndOrient(params);
    }

    protected Bitmap decodeAndOrient(PendingImage... params) {
        PendingImage image = params[0];
        // Mirroring applies only to front-camera images; a back-camera image is never flipped,
        // whatever mirrorHorizontally says.
        boolean flipImage = image.mirrorHorizontally && image.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Determine image orientation
        ExifInterface exif = ImageUtils.readExif(image.bytes);
        int exifOrientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) : ExifInterface.ORIENTATION_UNDEFINED;
        // Decode the bitmap and apply its orientation (no cropping)
        Bitmap original = BitmapFactory.decodeByteArray(image.bytes, 0, image.bytes.length);
        // Only on low-memory devices, and only when a side exceeds 2048 pixels, is the bitmap
        // passed to scaleBitmapToMax with 2048, before any rotation.
        if(DeviceMemory.isLowMemoryDevice() && (original.getWidth() > 2048 || original.getHeight() > 2048)) {
            original = ImageUtils.scaleBitmapToMax(original, 2048);
        }
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                original = ImageUtils.rotateBitmap(original, 90f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                original = ImageUtils.rotateBitmap(original, 180f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                original = ImageUtils.rotateBitmap(original, 270f);
                break;
        }
        if (image.applyRotation) {
            // The % 360 turns a result of 360 into 0, which, like any value other than 90, 180 and
            // 270, leaves the bitmap unrotated.
            int angle = ImageUtils.getNearestRightAngle(image.rotationDegrees) % 360;
            switch (angle) {
                case 90:
                case 180:
                case 270:
                    // The angle is negated for images that are flipped next, because mirroring
                    // reverses the direction of a rotation.
                    original = ImageUtils.rotateBitmap(original, flipImage ? -angle : angle);
                    break;
            }
        }
        if (flipImage) {
            original = ImageUtils.flipBitmapHorizontally(original);
        }
        System.gc(); // To avoid running out of memory
        return original;
    }

}
