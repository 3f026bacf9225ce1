package dk.telmemex.app.ui.widget;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Listener that dismisses the snackbar, then delegates the action to another listener if it is not <code>null</code>,
 * resulting in an contract of always dismissing the snackbar on an action item pressed.
 *
 */
final class SnackbarActionListener implements View.OnClickListener {

    private final Snackbar snackbar;
    private final View.OnClickListener listener;

    private SnackbarActionListener(Snackbar snackbar, View.OnClickListener listener) {
        this.snackbar = snackbar;
        this.listener = listener;
    }

    /**
     * The delegate may be null, in which case a press only dismisses the snackbar.
     */
    public static View.OnClickListener create(Snackbar snackbar, View.OnClickListener listener) {
        return new SnackbarActionListener(snackbar, listener);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the snackbar closes even when there is no delegate.
        snackbar.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
