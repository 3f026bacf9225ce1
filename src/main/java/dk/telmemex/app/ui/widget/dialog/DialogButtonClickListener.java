package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Passes the dialog, its DialogInterface listener and the clicked view to
 * DialogHelper.onButtonClick.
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
        DialogHelper.onButtonClick(dialog, listener, view);
    }
}
