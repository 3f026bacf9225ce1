package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * On show, widens the dialog fixed at creation to the screen width; its height follows the
 * content.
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
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
