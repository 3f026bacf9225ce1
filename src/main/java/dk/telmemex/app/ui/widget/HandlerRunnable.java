/*
 * Runnable that, when run, calls IncognitoIndicatorView.IndicatorTask.tick with the task and the
 * Handler captured at creation, so the static call can be handed to code that expects a Runnable.
 */
package dk.telmemex.app.ui.widget;

import android.os.Handler;

final class HandlerRunnable implements Runnable {

	private final IncognitoIndicatorView.IndicatorTask indicator;
	private final Handler handler;

	private HandlerRunnable(IncognitoIndicatorView.IndicatorTask indicator, Handler handler) {
		this.indicator = indicator;
		this.handler = handler;
	}

	public static Runnable create(IncognitoIndicatorView.IndicatorTask indicator, Handler handler) {
		return new HandlerRunnable(indicator, handler);
	}

	@Override
	public void run() {
		IncognitoIndicatorView.IndicatorTask.tick(indicator, handler);
	}
}
