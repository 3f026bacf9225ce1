// Stand-in for the reporting SDK's screenshot loader (not served): reads the screenshot file the
// feedback screen was started with.
package io.tpa.tpalib.feedback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ScreenshotLoader {

    public static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * @return the screenshot, or null when there is no path or no readable image at it
     */
    public static Bitmap load(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = CONFIG;
        return BitmapFactory.decodeFile(path, options);
    }
}
