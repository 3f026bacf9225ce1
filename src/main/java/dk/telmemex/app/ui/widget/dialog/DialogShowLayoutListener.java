package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.WindowManager;

import com.a.a.ParticleSystem;

import dk.telmemex.app.util.ViewUtils;

/**
 * On show, widens the dialog to the screen width and starts the confetti in both containers once
 * the image view is laid out. These references are captured once, so they must belong to the
 * dialog being shown.
 */
final class DialogShowLayoutListener implements DialogInterface.OnShowListener {
    private final Dialog dialog;
    private final ImageView imageView;
    private final ParticleSystem particleSystem;
    private final ViewGroup topContainer;
    private final ViewGroup bottomContainer;

    private DialogShowLayoutListener(Dialog dialog, ImageView imageView, ParticleSystem particleSystem, ViewGroup topContainer, ViewGroup bottomContainer) {
        this.dialog = dialog;
        this.imageView = imageView;
        this.particleSystem = particleSystem;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
    }

    public static DialogInterface.OnShowListener create(Dialog dialog, ImageView imageView, ParticleSystem particleSystem, ViewGroup topContainer, ViewGroup bottomContainer) {
        return new DialogShowLayoutListener(dialog, imageView, particleSystem, topContainer, bottomContainer);
    }

    @Override
    public void onShow(DialogInterface di) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        ViewUtils.onGlobalLayoutOnce(imageView, GlobalLayoutListener.create(particleSystem, topContainer, bottomContainer));
    }
}
