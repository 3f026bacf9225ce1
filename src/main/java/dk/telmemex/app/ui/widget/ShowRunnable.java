/*
 * Runnable that calls IncognitoIndicatorView.IndicatorTask.showIndicator on the captured task when
 * run; it is the counterpart of HideRunnable.
 */
package dk.telmemex.app.ui.widget;

final class ShowRunnable implements Runnable {

	private final IncognitoIndicatorView.IndicatorTask indicator;

	private ShowRunnable(IncognitoIndicatorView.IndicatorTask indicator) {
		this.indicator = indicator;
	}

	public static Runnable create(IncognitoIndicatorView.IndicatorTask indicator) {
		return new ShowRunnable(indicator);
	}

	@Override
	public void run() {
		IncognitoIndicatorView.IndicatorTask.showIndicator(indicator);
	}
}
