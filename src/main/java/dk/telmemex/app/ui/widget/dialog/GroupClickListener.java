package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Positive-button click: tells the FirstActionListener and dismisses the dialog.
 */
final class GroupClickListener implements View.OnClickListener {
    private final DialogHelper.FirstActionListener group;
    private final Dialog dialog;

    private GroupClickListener(DialogHelper.FirstActionListener group, Dialog dialog) {
        this.group = group;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(DialogHelper.FirstActionListener group, Dialog dialog) {
        return new GroupClickListener(group, dialog);
    }

    @Override
    public void onClick(View view) {
        group.onPositive();
        dialog.dismiss();
    }
}
