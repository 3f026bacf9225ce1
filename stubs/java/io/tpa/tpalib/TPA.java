// Stand-in for the reporting SDK's entry point (not served), under the name the app calls:
// initialize(context, config) starts session logging, event tracking and crash reporting.
package io.tpa.tpalib;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import io.tpa.tpalib.lifecycle.Lifecycle;
import io.tpa.tpalib.logging.AppInfo;
import io.tpa.tpalib.logging.SessionLogger;
import io.tpa.tpalib.protobuf.messages.Messages;
import io.tpa.tpalib.tracking.EventTracking;
import io.tpa.tpalib.util.FileUtil;
import io.tpa.tpalib.util.Reporter;

public final class TPA {

    private static final String TAG = "TPA";
    private static final String CRASH_FILE = "CRASH";

    private TPA() {
    }

    public static void initialize(Context context, TpaConfig config) {
        Context appContext = context.getApplicationContext();
        Settings.init(config);
        AppInfo.init(appContext);

        if (config.getCrashHandling() != null) {
            sendPendingCrash();
            installCrashHandler();
        }

        SessionLogger.setDestination(config.getLoggingDestination().name());
        EventTracking.initialize(config);
        ((Application) appContext).registerActivityLifecycleCallbacks(Lifecycle.getInstance());
    }

    /**
     * A crash is only written down when it happens, because the dying process cannot wait for the
     * network. The previous handler still runs afterwards.
     */
    private static void installCrashHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                saveCrash(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private static void saveCrash(Throwable throwable) {
        Messages.CrashReport crash = new Messages.CrashReport();
        crash.exceptionClass = throwable.getClass().getName();
        crash.message = throwable.getMessage();
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        crash.stackTrace = stackTrace.toString();

        Messages.ReportRequest request = Reporter.create();
        request.crashReport = crash;
        try {
            FileOutputStream out = new FileOutputStream(new File(AppInfo.directory, CRASH_FILE));
            try {
                out.write(new Gson().toJson(request).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not save the crash report", e);
        }
    }

    private static void sendPendingCrash() {
        File crashFile = new File(AppInfo.directory, CRASH_FILE);
        if (!crashFile.exists()) {
            return;
        }
        try {
            String json = new String(FileUtil.readBytes(crashFile), "UTF-8");
            Reporter.send(new Gson().fromJson(json, Messages.ReportRequest.class), true);
        } catch (IOException e) {
            Log.e(TAG, "Could not read the saved crash report", e);
        }
        crashFile.delete();
    }
}
