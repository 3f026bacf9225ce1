package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.a.a.ParticleSystem;

/**
 * On cancel, stops the confetti of the match dialog and tells the fragment's listener, if any,
 * with the dialog fixed at creation.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final DialogHelper.MatchDialogFragment listener;
    private final ParticleSystem particleSystem;
    private final Dialog dialog;

    private DialogCancelListener(DialogHelper.MatchDialogFragment listener, ParticleSystem particleSystem,
                                 Dialog dialog) {
        this.listener = listener;
        this.particleSystem = particleSystem;
        this.dialog = dialog;
    }

    public static DialogInterface.OnCancelListener create(DialogHelper.MatchDialogFragment listener, ParticleSystem particleSystem, Dialog dialog) {
        return new DialogCancelListener(listener, particleSystem, dialog);
    }

    @Override
    public void onCancel(DialogInterface di) {
        particleSystem.cancel();
        if (listener.listener != null) {
            listener.listener.onCancel(dialog);
        }
    }
}
