/*
 * Lets a plain view, not a built-in dialog button, act as a dialog button with the standard
 * DialogInterface callback.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Dismisses the dialog, then reports the click to its DialogInterface listener as
 * BUTTON_NEUTRAL, if there is one.
 */
final class DialogButtonClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final DialogInterface.OnClickListener listener;

    private DialogButtonClickListener(Dialog dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    public static View.OnClickListener create(Dialog dialog, DialogInterface.OnClickListener listener) {
        return new DialogButtonClickListener(dialog, listener);
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the callback, so the listener always gets a dialog that
        // is already dismissed.
        dialog.dismiss();
        if (listener != null) {
            // BUTTON_NEUTRAL is reported whichever view was clicked.
            listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        }
    }
}
