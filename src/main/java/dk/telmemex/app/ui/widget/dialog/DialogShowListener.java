package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Forwards show events to ForceUpdateDialogFragment.onShow, together with the dialog fixed at
 * creation.
 */
final class DialogShowListener implements DialogInterface.OnShowListener {
    private final Dialog dialog;

    private DialogShowListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnShowListener create(Dialog dialog) {
        return new DialogShowListener(dialog);
    }

    @Override
    public void onShow(DialogInterface di) {
        DialogHelper.ForceUpdateDialogFragment.onShow(dialog, di);
    }
}
