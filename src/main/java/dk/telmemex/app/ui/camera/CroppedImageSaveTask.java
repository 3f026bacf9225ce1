/*
 * Background step after accept. It downscales the cropped bitmap, encodes it as JPEG and saves it
 * through ImageUtils. Then, on the UI thread, it finishes the crop screen, counting the save as a
 * success only when the returned string is non-empty.
 */
package dk.telmemex.app.ui.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import dk.telmemex.app.util.ImageUtils;

class CroppedImageSaveTask extends AsyncTask {

    final CropActivity activity;

    CroppedImageSaveTask(CropActivity activity) {
        super();
        this.activity = activity;
    }

    protected String encodeBitmap(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];
        boolean tooBig = bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048;
        if (tooBig) {
            // Scales to exactly 2048×2048 only when a side exceeds 2048. For example, 3000×3000
            // becomes 2048×2048, while 2048×1000 is left as it is.
            bitmap = Bitmap.createScaledBitmap(bitmap, 2048, 2048, true);
        }
        byte[] bytes = ImageUtils.bitmapToJpegBytes(bitmap);
        return ImageUtils.saveBytesToFile(bytes);
    }

    protected void deliverResult(String url) {
        // A null or empty path counts as failure and leads to result 928.
        activity.finishWithResult(!TextUtils.isEmpty(url), url);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return encodeBitmap((Bitmap[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
