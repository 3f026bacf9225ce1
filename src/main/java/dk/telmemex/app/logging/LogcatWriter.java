/*
 * Writes each message to logcat at its own level and adds the throwable's stack trace on a new
 * line when one is given; a null message prints as "null".
 */
package dk.telmemex.app.logging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class LogcatWriter implements Logger.LogWriters.LogWriter {
    @Override
    public void write(int level, @NonNull String tag, @Nullable String message,
                      @Nullable Throwable t) {
        Log.println(level,tag,message+((t != null)?"\n" + Log.getStackTraceString(t):""));
    }
}
