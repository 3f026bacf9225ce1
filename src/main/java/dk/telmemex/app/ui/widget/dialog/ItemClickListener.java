package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Passes the DeleteAccountListener, the dialog and the clicked view to DialogHelper.onItemClick.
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
        DialogHelper.onItemClick(group, dialog, view);
    }
}
