/*
 * Base activity that logs every screen creation to analytics, together with the current screen
 * orientation.
 */
package dk.telmemex.app.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import dk.telmemex.app.analytics.AnalyticsEvents;

public abstract class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null saved state marks a fresh start, and a restored bundle marks a recreation.
		boolean created = savedInstanceState == null;
		onScreenCreated(created);
	}

	private void onScreenCreated(boolean created) {
		AnalyticsEvents.logScreenCreation(created, getResources().getConfiguration().orientation);
	}

}
