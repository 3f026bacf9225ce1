package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Close click: gives the FirstActionListener a negative answer and dismisses the dialog.
 */
final class GroupCloseClickListener implements View.OnClickListener {
    private final DialogHelper.FirstActionListener group;
    private final Dialog dialog;

    private GroupCloseClickListener(DialogHelper.FirstActionListener group, Dialog dialog) {
        this.group = group;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(DialogHelper.FirstActionListener group, Dialog dialog) {
        return new GroupCloseClickListener(group, dialog);
    }

    @Override
    public void onClick(View view) {
        group.onNegative();
        dialog.dismiss();
    }
}
