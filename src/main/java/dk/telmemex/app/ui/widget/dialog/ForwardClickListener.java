package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Adapts a view click to a DialogInterface.OnClickListener: the dialog is dismissed, then the
 * listener gets a BUTTON_NEUTRAL click.
 */
final class ForwardClickListener implements View.OnClickListener {
    private final DialogInterface.OnClickListener listener;
    private final Dialog dialog;

    private ForwardClickListener(DialogInterface.OnClickListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(DialogInterface.OnClickListener listener, Dialog dialog) {
        return new ForwardClickListener(listener, dialog);
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }
}
