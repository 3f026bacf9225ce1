package dk.telmemex.app.ui.camera;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;

/**
 * Process-wide slot for one captured image, shared through static fields on the main looper.
 */
public class PendingImage implements Serializable {

    private static Handler handler;
    private static PendingImage current;

    public byte[] bytes;
    public int cameraFacing;
    public int rotationDegrees;
    public boolean mirrorHorizontally = true;
    public boolean applyRotation = true;

    public static PendingImage getCurrent() {
        ensureHandler();
        return current;
    }

    public static void setCurrent(PendingImage currentImage) {
        ensureHandler();
        PendingImage.current = currentImage;
        // Schedules clear() 10000 ms later on the main thread. A clear queued by an earlier call is
        // dropped, so each image gets its own full timeout.
        PendingImage.handler.removeCallbacks(ClearPendingImageTask.getInstance());
        PendingImage.handler.postDelayed(ClearPendingImageTask.getInstance(), 10000);
    }

    public static void clear() {
        current = null;
        if (PendingImage.handler != null) {
            // Drops every pending clear, since this handler carries only those posts.
            PendingImage.handler.removeCallbacksAndMessages(null);
        }
        PendingImage.handler = null;
    }

    private static void ensureHandler() {
        if (handler == null) {
            PendingImage.handler = new Handler(Looper.getMainLooper());
        }
    }
}
