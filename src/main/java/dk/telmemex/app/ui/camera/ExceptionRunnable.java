/*
 * Shows a camera exception as a long toast in the text form "onException - <recoverable> -
 * <message>".
 */
package dk.telmemex.app.ui.camera;

import android.widget.Toast;

/**
 * Debug-only toast posted through runOnUiThread. recoverable holds the value passed in by
 * CameraEventListener.
 */
final class ExceptionRunnable implements Runnable {

    private final CameraEventListener owner;
    private final boolean recoverable;
    private final Exception exception;


    private ExceptionRunnable(CameraEventListener listener, boolean recoverable, Exception exception) {
        this.owner = listener;
        this.recoverable = recoverable;
        this.exception = exception;
    }

    public static Runnable create(CameraEventListener listener, boolean recoverable, Exception exception) {
        return new ExceptionRunnable(listener, recoverable, exception);
    }

    @Override
    public void run() {
        // A null localized message is printed as "null" by string concatenation.
        Toast.makeText(owner.activity, "onException - " + recoverable + " - " + exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

}
