package dk.telmemex.app.ui;

import android.content.Context;

import dk.telmemex.app.R;
import dk.telmemex.app.manager.IncognitoManager;

/**
 * Shows info messages through a {@link BaseActivityCallback} on incognito session events.
 */
public class IncognitoSessionNotifier extends IncognitoManager.SimpleIncognitoListener {
	/**
	 * Messages go through the callback. The context is used only to resolve strings.
	 */
	private final BaseActivityCallback callback;
	private final Context context;

	public IncognitoSessionNotifier(Context context, BaseActivityCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Called when the listener is added and an incognito session is already active
	 *
	 * @param sessionActive         Whether or not an incognito session is active
	 * @param sessionResumed        Whether or not the incognito session was resumed.
	 * @param sessionEnded          Whether or not a session ended while no listener was added.
	 * @param remainingTimeMillis   The remaining time in millis.
	 * @param remainingMinutesLabel The remaining minutes label
	 * @param remainingSecondsLabel The remaining seconds label
	 */
	@Override
	public void onListenerAdded(boolean sessionActive, boolean sessionResumed, boolean sessionEnded, long remainingTimeMillis, int remainingMinutesLabel, int remainingSecondsLabel) {
		// sessionActive and the remaining time are not used here. When a session is both resumed
		// and an earlier one ended unseen, two messages are shown.
		if (sessionResumed) {
			callback.showInfo(context.getString(R.string.INCOGNITO_SESSION_RESUMED));
		}
		if (sessionEnded) {
			callback.showInfo(context.getString(R.string.INCOGNITO_SESSION_ENDED));
		}
	}

	/**
	 * Called every interval.
	 *
	 * @param remainingTimeMillis   The remaining time in millis.
	 * @param remainingMinutesLabel The remaining minutes label
	 * @param remainingSecondsLabel The remaining seconds label
	 */
	@Override
	public void onRemainingTimeUpdated(long remainingTimeMillis, int remainingMinutesLabel, int remainingSecondsLabel) {
		// Fires only on the tick whose labels read exactly 1 minute 0 seconds. For example, 1:00
		// shows the message, but 1:01 and 0:59 do not. If that exact tick is skipped, no warning
		// is shown.
		if (remainingMinutesLabel == 1 && remainingSecondsLabel == 0) {
			callback.showInfo(context.getString(R.string.INCOGNITO_SESSION_ENDING));
		}
	}

	/**
	 * Called when the Session has expired.
	 */
	@Override
	public void onSessionEnded() {
		// Shown every time the session expires while this listener is registered.
		callback.showInfo(context.getString(R.string.INCOGNITO_SESSION_ENDED));
	}
}
