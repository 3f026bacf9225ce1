/*
 * Starts the TPA library with a project identifier and the server URL from resources, using
 * settings that depend on whether the app is a debug build.
 */
package dk.telmemex.app.tpa;

import android.content.Context;

import dk.telmemex.app.App;
import dk.telmemex.app.R;

import io.tpa.tpalib.logging.CrashHandling;
import io.tpa.tpalib.logging.Logging;
import io.tpa.tpalib.TPA;
import io.tpa.tpalib.TpaConfiguration;

public class TpaInitializer {
    public static void initialize(Context context) {
        // Debug builds log both locally and remotely and turn on the library's debug mode, while
        // other builds log only remotely. Crash handling is silent and screen logging is off in
        // every build.
        TPA.initialize(context, new TpaConfiguration.Builder("YOUR_TPA_PROJECT_UUID", context.getString(R.string.TPA_SERVER_URL)).setLoggingDestination(App.getAppInfo().isDebug() ? Logging.Destination.BOTH : Logging.Destination.REMOTE).setDebug(App.getAppInfo().isDebug()).setCrashHandling(CrashHandling.SILENT).setScreenLogging(false).build());
    }
}
