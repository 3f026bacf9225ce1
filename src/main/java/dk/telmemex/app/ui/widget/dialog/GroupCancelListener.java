/*
 * Maps dialog cancellation, such as a back press, to the negative callback.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.content.DialogInterface;

/**
 * Cancellation counts as a negative answer to the FirstActionListener fixed at creation.
 */
final class GroupCancelListener implements DialogInterface.OnCancelListener {
    private final DialogHelper.FirstActionListener listener;

    private GroupCancelListener(DialogHelper.FirstActionListener listener) {
        this.listener = listener;
    }

    public static DialogInterface.OnCancelListener create(DialogHelper.FirstActionListener listener) {
        return new GroupCancelListener(listener);
    }

    @Override
    public void onCancel(DialogInterface di) {
        // Dialog.cancel dismisses the dialog itself, so only the callback is needed here.
        listener.onNegative();
    }
}
