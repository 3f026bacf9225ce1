package dk.telmemex.app.ui.camera;

import android.widget.Toast;

/**
 * Debug-only toast posted through runOnUiThread. flag holds the recoverable value passed in by
 * CameraEventListener.
 */
final class ExceptionRunnable implements Runnable {

    private final CameraEventListener owner;
    private final boolean flag;
    private final Exception exception;


    private ExceptionRunnable(CameraEventListener listener, boolean flag, Exception exception) {
        this.owner = listener;
        this.flag = flag;
        this.exception = exception;
    }

    public static Runnable create(CameraEventListener listener, boolean flag, Exception exception) {
        return new ExceptionRunnable(listener, flag, exception);
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity, "onException - " + flag + " - " + exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

}
