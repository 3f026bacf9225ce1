package dk.telmemex.app.ui.widget.dialog;

import android.content.DialogInterface;

/**
 * Lets a DialogInterface.OnClickListener also receive cancellation, through
 * DialogHelper.forwardCancel.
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
        DialogHelper.forwardCancel(listener, di);
    }
}
