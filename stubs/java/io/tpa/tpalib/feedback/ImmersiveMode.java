// Stand-in for the reporting SDK's immersive mode helper (not served): hides the system bars of the
// feedback screen and puts them back.
package io.tpa.tpalib.feedback;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;

public class ImmersiveMode {

    private static WeakReference<View> decorView;
    private static int previousVisibility;

    /**
     * Immersive sticky mode came with Android 4.4 (KitKat).
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void enter(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        previousVisibility = decor.getSystemUiVisibility();
        decorView = new WeakReference<>(decor);
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void restore() {
        View decor = decorView != null ? decorView.get() : null;
        if (decor != null) {
            decor.setSystemUiVisibility(previousVisibility);
        }
        decorView = null;
    }
}
