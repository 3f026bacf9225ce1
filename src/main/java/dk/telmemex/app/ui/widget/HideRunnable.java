/*
 * Runnable that calls IncognitoIndicatorView.IndicatorTask.hideIndicator on the captured task when
 * run, so the static call can be posted to a Handler.
 */
package dk.telmemex.app.ui.widget;

final class HideRunnable implements Runnable {

	private final IncognitoIndicatorView.IndicatorTask indicator;

	private HideRunnable(IncognitoIndicatorView.IndicatorTask indicator) {
		this.indicator = indicator;
	}

	public static Runnable create(IncognitoIndicatorView.IndicatorTask indicator) {
		return new HideRunnable(indicator);
	}

	@Override
	public void run() {
		IncognitoIndicatorView.IndicatorTask.hideIndicator(indicator);
	}
}
