package dk.telmemex.app.ui.widget.dialog;

import android.content.DialogInterface;

/**
 * Cancellation counts as a negative answer to the FirstActionListener fixed at creation.
 */
final class GroupCancelListener implements DialogInterface.OnCancelListener {
    private final DialogHelper.FirstActionListener group;

    private GroupCancelListener(DialogHelper.FirstActionListener group) {
        this.group = group;
    }

    public static DialogInterface.OnCancelListener create(DialogHelper.FirstActionListener group) {
        return new GroupCancelListener(group);
    }

    @Override
    public void onCancel(DialogInterface di) {
        group.onNegative();
    }
}
