/*
 * Pairs a close-button click with the negative answer and closing the dialog.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Close click: gives the FirstActionListener a negative answer and dismisses the dialog.
 */
final class GroupCloseClickListener implements View.OnClickListener {
    private final DialogHelper.FirstActionListener listener;
    private final Dialog dialog;

    private GroupCloseClickListener(DialogHelper.FirstActionListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(DialogHelper.FirstActionListener listener, Dialog dialog) {
        return new GroupCloseClickListener(listener, dialog);
    }

    @Override
    public void onClick(View view) {
        // onNegative runs before dismiss. Dismiss does not fire the cancel listener, so
        // GroupCancelListener does not report a second negative.
        listener.onNegative();
        dialog.dismiss();
    }
}
