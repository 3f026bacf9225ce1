/*
 * Locks an activity's screen orientation to the way the device is currently turned, and later
 * unlocks it. The display rotation is mapped to the matching fixed orientation and requested on
 * the activity; resetOrientation hands the choice back to the system.
 */
package dk.telmemex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationUtils {

    public static int setOrientationFromRotation(Activity context) {
        // The display's current rotation relative to its natural orientation.
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int result;
        switch (rotation) {
            case Surface.ROTATION_0:
                result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            // Covers ROTATION_270 and any other value.
            default:
                result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        // The orientation stays locked until resetOrientation is called, for example a device
        // turned to 90 degrees stays landscape.
        context.setRequestedOrientation(result);

        return result;
    }

    public static void resetOrientation(Activity context) {
        // UNSPECIFIED lets the system choose the orientation again.
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

}
