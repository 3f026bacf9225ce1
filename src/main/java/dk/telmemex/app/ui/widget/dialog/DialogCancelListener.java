package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * On cancel, stops the confetti of the match dialog and tells the fragment's listener, if any,
 * with the dialog fixed at creation.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final DialogHelper.MatchDialogFragment listener;
    private final com.a.a.d helper;
    private final Dialog dialog;

    private DialogCancelListener(DialogHelper.MatchDialogFragment listener, com.a.a.d helper,
                                 Dialog dialog) {
        this.listener = listener;
        this.helper = helper;
        this.dialog = dialog;
    }

    public static DialogInterface.OnCancelListener create(DialogHelper.MatchDialogFragment listener, com.a.a.d helper, Dialog dialog) {
        return new DialogCancelListener(listener, helper, dialog);
    }

    @Override
    public void onCancel(DialogInterface di) {
        helper.a();
        if (listener.listener != null) {
            listener.listener.onCancel(dialog);
        }
    }
}
