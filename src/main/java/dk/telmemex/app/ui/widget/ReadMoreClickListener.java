/*
 * Click listener that toggles the held ExpandableDescriptionView. As with ExpandClickListener,
 * every click flips the state, so a second click collapses what the first one expanded.
 */
package dk.telmemex.app.ui.widget;

import android.view.View;

/**
 * Toggles the ExpandableDescriptionView on each click.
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
        view.toggleExpanded();
    }
}
