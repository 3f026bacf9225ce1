package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Passes clicks to ExpandableDescriptionView.onReadMoreClick together with the clicked view.
 */
final class ReadMoreClickListener implements View.OnClickListener {

    private final ExpandableDescriptionView view;

    private ReadMoreClickListener(ExpandableDescriptionView view) {
        this.view = view;
    }

    public static View.OnClickListener create(ExpandableDescriptionView view) {
        return new ReadMoreClickListener(view);
    }

    @Override
    public void onClick(View v) {
        ExpandableDescriptionView.onReadMoreClick(view, v);
    }
}
