package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel click: tells the DeleteAccountListener and dismisses the dialog.
 */
final class ItemClickListener implements View.OnClickListener {
    private final DialogHelper.DeleteAccountListener group;
    private final Dialog dialog;

    private ItemClickListener(DialogHelper.DeleteAccountListener group, Dialog dialog) {
        this.group = group;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(DialogHelper.DeleteAccountListener group, Dialog dialog) {
        return new ItemClickListener(group, dialog);
    }

    @Override
    public void onClick(View view) {
        group.onCancel();
        dialog.dismiss();
    }
}
