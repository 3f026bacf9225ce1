package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * On show, passes the dialog, image view, helper and both containers to
 * MatchDialogFragment.onShow. These references are captured once, so they must belong to the
 * dialog being shown.
 */
final class DialogShowLayoutListener implements DialogInterface.OnShowListener {
    private final Dialog dialog;
    private final ImageView imageView;
    private final com.a.a.d helper;
    private final ViewGroup topContainer;
    private final ViewGroup bottomContainer;

    private DialogShowLayoutListener(Dialog dialog, ImageView imageView, com.a.a.d helper, ViewGroup topContainer, ViewGroup bottomContainer) {
        this.dialog = dialog;
        this.imageView = imageView;
        this.helper = helper;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
    }

    public static DialogInterface.OnShowListener create(Dialog dialog, ImageView imageView, com.a.a.d helper, ViewGroup topContainer, ViewGroup bottomContainer) {
        return new DialogShowLayoutListener(dialog, imageView, helper, topContainer, bottomContainer);
    }

    @Override
    public void onShow(DialogInterface di) {
        DialogHelper.MatchDialogFragment.onShow(dialog, imageView, helper, topContainer, bottomContainer, di);
    }
}
