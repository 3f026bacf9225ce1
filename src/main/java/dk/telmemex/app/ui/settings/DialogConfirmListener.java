/*
 * Passes a dialog button press to SettingsActivity.onClick, along with the stored onConfirm
 * runnable, the dialog and the pressed button's index. The listener never runs onConfirm itself
 * and leaves that to the activity.
 */
package dk.telmemex.app.ui.settings;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
    private final SettingsActivity activity;
    private final Runnable onConfirm;

    private DialogConfirmListener(SettingsActivity activity, Runnable onConfirm) {
        this.activity = activity;
        this.onConfirm = onConfirm;
    }

    public static DialogInterface.OnClickListener create(SettingsActivity activity, Runnable onConfirm) {
        return new DialogConfirmListener(activity, onConfirm);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.onClick(onConfirm, dialog, which);
    }
}
