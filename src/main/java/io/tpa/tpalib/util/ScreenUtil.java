/*
 * Screen helpers that read the platform status bar height and pin or release an activity's
 * orientation. lockOrientationToCurrent and unlockOrientation work as a pair; FeedbackActivity
 * calls them in onCreate and finish.
 */
package io.tpa.tpalib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenUtil {

	/**
	 * @return the Status Bar Height, or 0 when not found
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimen, which leaves the result at
		// 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Locks the Activity to its current orientation (horizontal / vertical)
	 */
	public static void lockOrientationToCurrent(Activity activity) {
		Display display = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		int config = activity.getResources().getConfiguration().orientation;
		// Rotation is relative to the device's natural orientation, so it is paired with the
		// configuration: a phone turned 90 degrees reports landscape with ROTATION_90 and gets
		// LANDSCAPE, while one turned 270 reports landscape with ROTATION_270 and gets
		// REVERSE_LANDSCAPE.
		boolean orientationPortrait =
				config == Configuration.ORIENTATION_PORTRAIT
				&&
				(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270);
		boolean orientationPortraitReverse =
				config == Configuration.ORIENTATION_PORTRAIT
				&&
				(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180);
		boolean orientationLandscape =
				config == Configuration.ORIENTATION_LANDSCAPE
				&&
				(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90);
		boolean orientationLandscapeReverse =
				config == Configuration.ORIENTATION_LANDSCAPE
				&&
				(rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270);

		// If no case matches, e.g. an undefined configuration, the request stays UNSPECIFIED and
		// orientation is not pinned.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (orientationPortrait) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		else if (orientationPortraitReverse) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		}
		else if (orientationLandscape) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		else if (orientationLandscapeReverse) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}

		activity.setRequestedOrientation(orientation);
	}

	public static void unlockOrientation(Activity activity) {
		// UNSPECIFIED lets the system choose again; it does not bring back any orientation the
		// activity requested before locking.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
