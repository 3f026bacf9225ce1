/*
 * Handles the delete dialog's cancel view.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel click: tells the DeleteAccountListener and dismisses the dialog.
 */
final class ItemClickListener implements View.OnClickListener {
    private final DialogHelper.DeleteAccountListener listener;
    private final Dialog dialog;

    private ItemClickListener(DialogHelper.DeleteAccountListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(DialogHelper.DeleteAccountListener listener, Dialog dialog) {
        return new ItemClickListener(listener, dialog);
    }

    @Override
    public void onClick(View view) {
        // This is the listener's own onCancel. Dismissing the dialog, as opposed to cancelling it,
        // does not fire the dialog's OnCancelListener.
        listener.onCancel();
        dialog.dismiss();
    }
}
