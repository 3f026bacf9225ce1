/*
 * Static logging facade: each level method funnels into log, which hands the message to every
 * writer in the shared LogWriters list while holding that list's lock. LogWriters.install picks
 * the writers from the build type, so nothing is written anywhere until install or addWriter has
 * run.
 */
package dk.telmemex.app.logging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import dk.telmemex.app.App;
import dk.telmemex.app.AppInfo;
import dk.telmemex.app.util.ExtrasHelper;

import java.util.ArrayList;
import java.util.List;

public class Logger {
    public static void verbose(String tag, String msg) {
        verbose(tag,msg,null);
    }
    public static void verbose(String tag, String msg, Throwable t) {
        log(Log.VERBOSE,tag,msg,t);
    }
    public static void debug(String tag, String msg) {
        debug(tag,msg,null);
    }
    public static void debug(String tag, String msg, Throwable t) {
        log(Log.DEBUG,tag,msg,t);
    }
    public static void info(String tag, String msg) {
        info(tag,msg,null);
    }
    public static void info(String tag, String msg, Throwable t) {
        log(Log.INFO,tag,msg,t);
    }
    public static void warn(String tag, String msg) {
        warn(tag,msg,null);
    }
    public static void warn(String tag, String msg, Throwable t) {
        log(Log.WARN,tag,msg,t);
    }
    public static void error(String tag, String msg) {
        error(tag,msg,null);
    }
    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR,tag,msg,t);
    }
    private static void log(int level, String tag, String msg, Throwable t) {
        // The lock is held for the whole dispatch, so addWriter and clearWriters cannot change the
        // list mid-iteration; they wait until the loop ends.
        synchronized (LogWriters.writers) {
            for (LogWriters.LogWriter writer : LogWriters.writers) {
                try {
                    writer.write(level,tag,msg,t);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    public static class LogWriters {
        private static final List<LogWriter> writers = new ArrayList<>();
        public static void install(AppInfo appInfo) {
            // Clearing first lets install run again without duplicating writers.
            clearWriters();
            switch (appInfo.getBuildType()) {
                case Debug: {
                    addWriter(new LogcatWriter());
                }break;
                case Mock: {
                    addWriter(new LogcatWriter());
                } break;
                case Beta: {
                    addWriter(new LogcatWriter());
                    addWriter(new CrashlyticsWriter());
                } break;
                case Release: {
                    // The developer flag is read through App.getAppInfo(), not the appInfo
                    // argument.
                    if(App.getAppInfo().isDeveloperBuild()) {
                        addWriter(new LogcatWriter());
                    }
                    // Release builds forward only WARN and ERROR to Crashlytics, while Beta
                    // forwards every level.
                    addWriter(new CrashlyticsWriter(Log.WARN,Log.ERROR));
                } break;
                default: {
                    // An unlisted build type stops install with an exception after the writers
                    // have already been cleared.
                    throw new IllegalStateException("Unexpected BuildType: " + appInfo.getBuildType());
                }
            }
        }

        public static void addWriter(@NonNull LogWriter writer) {
            ExtrasHelper.requireNonNull(writer,"writer");
            synchronized (writers) {
                // Duplicates are kept, so a writer added twice writes each message twice.
                writers.add(writer);
            }
        }
        public static void clearWriters() {
            synchronized (writers) {
                writers.clear();
            }
        }

        public interface LogWriter {
            void write(int level, @NonNull String tag, @Nullable String message,
                       @Nullable Throwable t);
        }
    }
}
