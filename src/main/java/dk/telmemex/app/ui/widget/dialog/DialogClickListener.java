/*
 * Stops the match dialog's particle effect on a view click and passes that dialog and profile on
 * through the fragment's listener field.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;

import com.a.a.ParticleSystem;

import dk.telmemex.app.model.RecommendedProfile;

/**
 * Stops the confetti and asks the fragment's listener, if any, to show the profile fixed at
 * creation.
 */
final class DialogClickListener implements View.OnClickListener {
    private final DialogHelper.MatchDialogFragment listener;
    private final ParticleSystem particleSystem;
    private final Dialog dialog;
    private final RecommendedProfile item;

    private DialogClickListener(DialogHelper.MatchDialogFragment listener, ParticleSystem particleSystem, Dialog dialog, RecommendedProfile item) {
        this.listener = listener;
        this.particleSystem = particleSystem;
        this.dialog = dialog;
        this.item = item;
    }

    public static View.OnClickListener create(DialogHelper.MatchDialogFragment listener, ParticleSystem particleSystem, Dialog dialog, RecommendedProfile item) {
        return new DialogClickListener(listener, particleSystem, dialog, item);
    }

    @Override
    public void onClick(View view) {
        // The effect is stopped even when the fragment has no listener.
        particleSystem.cancel();
        if (listener.listener != null) {
            // The dialog is not dismissed here, so closing it after showing the profile is up to
            // the listener.
            listener.listener.onShowProfile(dialog, item);
        }
    }
}
