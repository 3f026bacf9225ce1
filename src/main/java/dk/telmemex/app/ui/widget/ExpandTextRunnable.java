/*
 * Runnable that, when run, calls setMaxLinesNow on the held ExpandableTextViewGotham with the int
 * captured at creation.
 */
package dk.telmemex.app.ui.widget;

/**
 * Runnable that invokes ExpandableTextViewGotham.setMaxLinesNow(ExpandableTextViewGotham, int).
 *
 */
final class ExpandTextRunnable implements Runnable {

	private final ExpandableTextViewGotham gotham;
	/**
	 * Fixed at construction, so every run passes the same value.
	 */
	private final int position;

	private ExpandTextRunnable(ExpandableTextViewGotham gotham, int position) {
		this.gotham = gotham;
		this.position = position;
	}

	public static Runnable create(ExpandableTextViewGotham gotham, int position) {
		return new ExpandTextRunnable(gotham, position);
	}

	@Override
	public void run() {
		gotham.setMaxLinesNow(position);
	}
}
