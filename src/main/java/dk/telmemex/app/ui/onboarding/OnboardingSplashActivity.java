/*
 * Decides where the app goes at launch: straight to main when a refresh token and an account both
 * exist, to a token refresh followed by login when only a token exists, and to the landing screen
 * after 1.5 s when there is no token. Listeners on the OTP and login managers are registered in
 * onResume and removed in onPause, which also cancels a pending landing runnable. Login success
 * opens main; a refresh or login failure opens landing unless the error type is
 * ApplicationOutdated. The entry method from createIntent is only logged, shown in a debug toast,
 * or reported as an error.
 */
package dk.telmemex.app.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.manager.LoginManager;
import dk.telmemex.app.manager.OTPManager;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.util.ExtrasHelper;


public class OnboardingSplashActivity extends BaseActivity implements LoginManager.LoginCallback  {

	private OTPManager otpManager;
	private LoginManager loginManager;
	private OTPManager.OTPListener otpListener;
	/**
	 * Set only on the path with no refresh token, which is why onPause checks it for null before
	 * cancelling.
	 */
	private Handler landingHandler;
	private Runnable pendingRunnable;

	public static Intent createIntent(Context context, EntryMethod entryMethod) {
		final Intent intent = new Intent(context, OnboardingSplashActivity.class);
		// Stored under the same key that inflateContent reads back with ExtrasHelper.getEnum.
		ExtrasHelper.putSerializable(intent, "OnboardingSplashActivity.argEntryMethod", entryMethod);
		return intent;
	}

	@Override
	protected void inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater.inflate(R.layout.onboarding_splash_activity, container);

		// When the extra is missing the default is AppLaunch on first creation and Unknown when
		// the activity is restored from saved state.
		final EntryMethod entryMethod = ExtrasHelper.getEnum(
				this,
				"OnboardingSplashActivity.argEntryMethod",
				savedInstanceState==null ? EntryMethod.AppLaunch : EntryMethod.Unknown
		);
		otpManager = App.getSession().getManager().getOtpManager();
		loginManager = App.getSession().getManager().getLoginManager();

		Logger.debug("OnboardingSplashActivity", "entryMethod=" + entryMethod);
		// Unknown, AppStateMissing and RefreshTokenExpired are each logged as errors with a new
		// IllegalStateException attached for a stack trace; every other value falls through to the
		// no-op.
		switch (entryMethod) {
			case Unknown:
				Logger.error("OnboardingSplashActivity", "entryMethod=" + entryMethod, new IllegalStateException("entryMethod=" + entryMethod));
				break;
			case AppStateMissing:
				Logger.error("OnboardingSplashActivity", "entryMethod=" + entryMethod, new IllegalStateException("entryMethod=" + entryMethod));
				break;
			case RefreshTokenExpired:
				Logger.error("OnboardingSplashActivity", "entryMethod=" + entryMethod, new IllegalStateException("entryMethod=" + entryMethod));
				break;
			case AppLaunch:
			case Logout:
			case ProfileDeleted:
			case LogoutByCrash:
			case NotificationClick:
				//no-op
		}

		if (App.getAppInfo().isDebug()) {
			Toast.makeText(this, entryMethod.name(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        // A new listener is built on each resume and kept in the field, so onPause removes the
        // same instance it added.
        otpListener = new OTPManager.OTPListenerAdapter() {
			@Override
			public void onStart() {
				// Login starts when the OTP listener's onStart fires; its outcome returns through
				// onLoginSuccess or onLoginError on this activity.
				loginManager.login();
			}
			@Override
			public void onRefreshFailure(ServiceCallback.ServiceErrorType errorType, Throwable error) {
				onStateFailed(errorType);
			}

		};
		otpManager.addListener(otpListener);
		loginManager.addListener(this);

		// Both conditions are needed to skip the network; a token without an account still goes
		// through refresh and login.
		if (App.getPreferences().hasRefreshToken() && App.getSession().hasAccount()) {
			openMain();
		} else {
			scheduleNavigation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With both listeners and the pending runnable removed, nothing navigates while paused;
		// the next onResume registers again and repeats the decision.
		otpManager.removeListener(otpListener);
		loginManager.removeListener(this);
		if (landingHandler != null) {
			landingHandler.removeCallbacks(pendingRunnable);
		}
	}

	@Override
	public boolean isOnboardingExempt() {
		return true;
	}
	@Override
	protected boolean usesGenderTheme() {
		return false;
	}

	private void scheduleNavigation() {
		if (App.getPreferences().hasRefreshToken()) {
			// The result comes back through otpListener: onStart leads to login, onRefreshFailure
			// to onStateFailed.
			otpManager.refreshTokensAsync(App.getPreferences().getRefreshToken());
		} else {
			// A new handler and runnable are created on each call, replacing the earlier
			// references that onPause would cancel.
			landingHandler = new Handler();
			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					openLanding();
				}
			};
			landingHandler.postDelayed(
				pendingRunnable,
				1500
			);
		}
	}

	/* package */ final void openLanding() {
		startActivity(OnboardingLandingActivity.createIntent(OnboardingSplashActivity.this));
		overridePendingTransition(R.anim.enter, R.anim.exit);
		// Finishing the splash means back from landing does not return here.
		finish();
	}

	private void openMain() {
		startActivity(MainActivity.createIntent(OnboardingSplashActivity.this));
		finish();
	}

	private void onStateFailed(ServiceCallback.ServiceErrorType errorType) {
		AnalyticsEvents.logSplashLogIn(false);
		// For ApplicationOutdated nothing navigates here, so the screen stays on the splash; any
		// other error, such as a login failure, opens landing.
		if (errorType != ServiceCallback.ServiceErrorType.ApplicationOutdated) {
			openLanding();
		}
	}

	@Override
	public void onLoginSuccess(OwnProfile profile) {
		AnalyticsEvents.logSplashLogIn(true);
		openMain();
	}

	@Override
	public void onLoginError(ServiceCallback.ServiceErrorType errorType, int code, Throwable error) {
		onStateFailed(errorType);
	}

	/**
	 * Passed in through createIntent and only logged; no value changes the navigation decision
	 * made in onResume.
	 */
	public enum EntryMethod {
		Unknown,
		AppLaunch,
		Logout,
		ProfileDeleted,
		AppStateMissing,
		LogoutByCrash,
		RefreshTokenExpired,
		NotificationClick
	}
}
