/*
 * Routes a notification tap: in onCreate it picks the main screen when the session has an account,
 * or onboarding with the NotificationClick entry method otherwise, starts it, and finishes itself.
 * It sets no layout, so nothing of it is ever shown.
 */
package dk.telmemex.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import dk.telmemex.app.App;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.onboarding.OnboardingSplashActivity;

/**
 * The <code>dk.telmemex.app.ui.NotificationRedirectActivity</code> is a headless activity used to
 * redirect notification clicks to the main screen or, without an account, to the onboarding flow.
 */
public class NotificationRedirectActivity extends AppCompatActivity {
	public static Intent createIntent(Context context) {
		return new Intent(context, NotificationRedirectActivity.class);
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("NotificationRedirectActivity", "onCreate");

		Intent intent = App.getSession().hasAccount() ?
		                MainActivity.createIntent(NotificationRedirectActivity.this)
		                : OnboardingSplashActivity.createIntent(NotificationRedirectActivity.this, OnboardingSplashActivity.EntryMethod.NotificationClick);
		startActivity(intent);
		finish();
		// Zero animation resources after finish() suppress the exit transition, so the switch
		// looks direct.
		overridePendingTransition(0,0);
	}


}
