/*
 * Lets one click callback handle both button answers and cancellation.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.content.DialogInterface;

/**
 * Lets a DialogInterface.OnClickListener also receive cancellation, as a BUTTON_NEGATIVE click.
 */
final class DialogCancelForwarder implements DialogInterface.OnCancelListener {
    private final DialogInterface.OnClickListener listener;

    private DialogCancelForwarder(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public static DialogInterface.OnCancelListener create(DialogInterface.OnClickListener listener) {
        return new DialogCancelForwarder(listener);
    }

    @Override
    public void onCancel(DialogInterface di) {
        // No null check is made, so the listener given to create must be non-null. Cancellation is
        // told apart by which == BUTTON_NEGATIVE.
        listener.onClick(di, DialogInterface.BUTTON_NEGATIVE);
    }
}
