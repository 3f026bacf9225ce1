/*
 * Log writer that sends a line such as "W/tag: message" to Crashlytics for each enabled level and
 * also reports any throwable through Crashlytics.logException. Enabled levels are bits in
 * levelMask, set by the constructor.
 */
package dk.telmemex.app.logging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.StringWriter;

public class CrashlyticsWriter implements Logger.LogWriters.LogWriter {
    // one bit per log level that gets forwarded
    private int levelMask = 0xFFFF;

    /**
     * The 0xFFFF default covers levels 0 to 15 and so every android.util.Log level.
     */
    public CrashlyticsWriter() {

    }
    public CrashlyticsWriter(Integer... levels) {
        levelMask = 0;
        for (Integer level : levels) {
            // For Log.WARN (5) and Log.ERROR (6) this gives 0x20 | 0x40 = 0x60; passing no levels
            // leaves 0, so nothing is forwarded.
            levelMask |=(1 << level);
        }
    }

    @Override
    public void write(int level, @NonNull String tag, @Nullable String message,
                      @Nullable Throwable t) {
        int mask = (1 << level);
        // With mask 0x60, INFO (4) gives 0x10, and 0x60 & 0x10 is 0, so the message is dropped.
        if((levelMask & mask) == mask ) {
            Crashlytics.log(new StringWriter().append(levelChar(level))
                    .append('/').append(tag).append(": ").append(message).toString());
            if(t != null) {
                Crashlytics.logException(t);
            }
        }
    }

    private char levelChar(int level) {
        // Any level other than VERBOSE, DEBUG, INFO or WARN, including ASSERT, is shown as 'E'.
        return ((level == Log.VERBOSE)?'V':
                (level == Log.DEBUG)?'D':
                        (level == Log.INFO)?'I':
                                (level == Log.WARN)?'W':'E');
    }
}
