/*
 * Shared Runnable that empties PendingImage; reusing one instance lets PendingImage cancel a
 * queued clear through removeCallbacks.
 */
package dk.telmemex.app.ui.camera;

final class ClearPendingImageTask implements Runnable {

    private ClearPendingImageTask() {
    }

    private static final ClearPendingImageTask instance = new ClearPendingImageTask();

    public static Runnable getInstance() {
        return instance;
    }

    @Override public void run() {
        PendingImage.clear();
    }
}
