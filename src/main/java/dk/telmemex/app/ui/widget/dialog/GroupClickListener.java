/*
 * Pairs the positive answer with closing the dialog.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Positive-button click: tells the FirstActionListener and dismisses the dialog.
 */
final class GroupClickListener implements View.OnClickListener {
    private final DialogHelper.FirstActionListener listener;
    private final Dialog dialog;

    private GroupClickListener(DialogHelper.FirstActionListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(DialogHelper.FirstActionListener listener, Dialog dialog) {
        return new GroupClickListener(listener, dialog);
    }

    @Override
    public void onClick(View view) {
        // The callback runs before dismiss, so the dialog is still showing while onPositive runs.
        listener.onPositive();
        dialog.dismiss();
    }
}
