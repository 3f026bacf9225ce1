/*
 * Runs logging sessions against Reporter. setDestination turns a configuration string into a
 * Destination. startSession reuses or creates a session UUID, sends a session-start report
 * carrying installation, app and device info, sends the buffered log entries, and starts a timer
 * that flushes Reporter every two minutes. endSession sends a session-end report, stops the timer
 * and clears the id, so the next start or getSessionId call begins a fresh session.
 */
package io.tpa.tpalib.logging;

import android.annotation.SuppressLint;
import android.util.Log;

import io.tpa.tpalib.Settings;
import io.tpa.tpalib.lifecycle.Lifecycle;
import io.tpa.tpalib.lifecycle.LifecycleListener;
import io.tpa.tpalib.protobuf.messages.Messages.LogMessage;
import io.tpa.tpalib.protobuf.messages.Messages.ReportRequest;
import io.tpa.tpalib.protobuf.messages.Messages.SessionEnd;
import io.tpa.tpalib.protobuf.messages.Messages.SessionStart;
import io.tpa.tpalib.util.Device;
import io.tpa.tpalib.util.Reporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("UseValueOf")
public class SessionLogger {

    public static void setDestination(String destString) {

        if (Settings.isDebug()) {
            Log.d("", "Using logging settings: " + destString);
        }

        // Matching trims and ignores case, so " logcat " selects LOGCAT; null or blank input falls
        // back to BOTH.
        if (destString != null && !"".equals(destString.trim())) {
            String dest = destString.trim().toUpperCase();
            if (dest.equals("NONE")) {
                SessionLogger.destination = Destination.NONE;
            } else if (dest.equals("BOTH")) {
                SessionLogger.destination = Destination.BOTH;
            } else if (dest.equals("LOGCAT")) {
                SessionLogger.destination = Destination.LOGCAT;
            } else if (dest.equals("FILE")) {
                // FILE is deprecated and handled as REMOTE
                SessionLogger.destination = Destination.REMOTE;
            } else if (dest.equals("REMOTE")) {
                SessionLogger.destination = Destination.REMOTE;
            } else {
                // Unknown values also fall back to BOTH, logging the raw string in debug builds.
                SessionLogger.destination = Destination.BOTH;
                if (Settings.isDebug()) {
                    Log.d("", "Unrecognized logging parameter " + destString);
                }
            }
        } else {
            SessionLogger.destination = Destination.BOTH;
        }

        Lifecycle.getInstance().register(new LifecycleListener());
    }

    public static void startSession() {

        // An id already created by getSessionId is kept, so ids handed out before the start match
        // the session that gets reported.
        if (sessionId == null) {
            if (Settings.isDebug()) {
                Log.d("", "Creating new Session UUID");
            }
            sessionId = UUID.randomUUID().toString();
        }

        SessionStart startMsg = new SessionStart();

        // If the installation id cannot be read, the RuntimeException propagates before any report
        // is sent, leaving sessionId already set.
        startMsg.installationId = Installation.getInstallationId();
        startMsg.appInfo = AppInfo.info;
        startMsg.device = Device.info();

        ReportRequest req = Reporter.create();
        req.sessionStart = startMsg;
        Reporter.send(req, true);

        // Buffered entries go to Reporter only after the start request has been handed to it.
        flushPending();

        // The previous timer is cancelled, so repeated starts do not leave two timers flushing.
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }

        sessionTimer = new Timer();
        // The first flush runs 120000 ms (two minutes) after the start, then again every 120000
        // ms.
        sessionTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                Reporter.flush();
            }
        }, 120_000, 120_000);
    }

    public static void endSession() {

        SessionEnd endMsg = new SessionEnd();

        ReportRequest req = Reporter.create();
        req.sessionEnd = endMsg;
        Reporter.send(req, true);

        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }

        // Clearing the id makes the next startSession or getSessionId call generate a new UUID.
        sessionId = null;
    }

    /**
     * Creates the id on demand when called before startSession or after endSession.
     */
    public static String getSessionId() {
        if (sessionId == null) {
            if (Settings.isDebug()) {
                Log.d("", "Creating new Session UUID");
            }
            sessionId = UUID.randomUUID().toString();
        }

        return sessionId;
    }

    private static void flushPending() {

        if (Settings.isDebug()) {
            Log.d("", "Emptying log buffer");
        }

        // Each buffered entry becomes its own LogMessage request, with the level sent as the enum
        // name, e.g. WARNING.
        for (LogEntry log : pendingLogs) {
            LogMessage msg = new LogMessage();
            msg.message = log.message;
            msg.tag = log.tag;
            msg.level = log.level.name();

            ReportRequest req = Reporter.create();
            req.logMessage = msg;
            Reporter.send(req, false);
        }

        // Cleared after the loop so the same entries are not sent again on the next start.
        pendingLogs.clear();
    }

    private enum Level {DEBUG, INFO, WARNING, ERROR}

    private static class LogEntry {
        public Level level;
        public String message;
        public String tag;
    }

    private static Timer sessionTimer;

    private static String sessionId;

    /**
     * setDestination maps the string "FILE" to REMOTE, so it does not select this constant.
     */
    public enum Destination {NONE, LOGCAT, @Deprecated FILE, REMOTE, BOTH}

    /**
     * Stays LOGCAT until setDestination runs.
     */
    private static Destination destination = Destination.LOGCAT;

    private static List<LogEntry> pendingLogs = new ArrayList<>();
}
