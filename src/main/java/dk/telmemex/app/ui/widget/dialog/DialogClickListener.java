package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;

import dk.telmemex.app.model.RecommendedProfile;

/**
 * Hands the fragment, helper, dialog and profile fixed at creation, plus the clicked view, to the
 * static MatchDialogFragment.onClick.
 */
final class DialogClickListener implements View.OnClickListener {
    private final DialogHelper.MatchDialogFragment listener;
    private final com.a.a.d helper;
    private final Dialog dialog;
    private final RecommendedProfile item;

    private DialogClickListener(DialogHelper.MatchDialogFragment listener, com.a.a.d helper, Dialog dialog, RecommendedProfile item) {
        this.listener = listener;
        this.helper = helper;
        this.dialog = dialog;
        this.item = item;
    }

    /**
     * The constructor is private; references are stored as given, with no null checks.
     */
    public static View.OnClickListener create(DialogHelper.MatchDialogFragment listener, com.a.a.d helper, Dialog dialog, RecommendedProfile item) {
        return new DialogClickListener(listener, helper, dialog, item);
    }

    @Override
    public void onClick(View view) {
        DialogHelper.MatchDialogFragment.onClick(listener, helper, dialog, item, view);
    }
}
