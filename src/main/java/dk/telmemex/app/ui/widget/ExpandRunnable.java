/*
 * Runnable that toggles the held ExpandableDescriptionView each time it runs. The factory returns
 * it typed only as a plain Runnable.
 */
package dk.telmemex.app.ui.widget;

/**
 * Runnable that invokes {@link ExpandableDescriptionView#toggleExpanded(ExpandableDescriptionView)}.
 *
 */
final class ExpandRunnable implements Runnable {

	private final ExpandableDescriptionView view;

	private ExpandRunnable(ExpandableDescriptionView view) {
		this.view = view;
	}

	public static Runnable create(ExpandableDescriptionView view) {
		return new ExpandRunnable(view);
	}

	@Override
	public void run() {
		view.toggleExpanded();
	}
}
