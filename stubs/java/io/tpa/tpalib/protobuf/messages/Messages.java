// Stand-in for the reporting SDK's generated session messages (not served): plain holders that
// Reporter sends as JSON, no protobuf library needed.
package io.tpa.tpalib.protobuf.messages;

public final class Messages {

    private Messages() {
    }

    /**
     * One report. Exactly one of the message fields is set; the others stay null.
     */
    public static class ReportRequest {
        public String installationId;
        public String sessionId;
        public long timestamp;
        public SessionStart sessionStart;
        public SessionEnd sessionEnd;
        public LogMessage logMessage;
        public TrackingEvent trackingEvent;
        public CrashReport crashReport;
    }

    public static class SessionStart {
        public String installationId;
        public ApplicationInfo appInfo;
        public DeviceInfo device;
    }

    /**
     * Ending a session carries nothing besides the session id and time of its request.
     */
    public static class SessionEnd {
    }

    public static class LogMessage {
        public String message;
        public String tag;
        public String level;
    }

    public static class TrackingEvent {
        public String action;
        public String label;
    }

    public static class CrashReport {
        public String exceptionClass;
        public String message;
        public String stackTrace;
    }

    public static class ApplicationInfo {
        public String packageName;
        public String versionName;
        public int versionCode;
    }

    public static class DeviceInfo {
        public String manufacturer;
        public String model;
        public String osVersion;
        public int sdkVersion;
        public String locale;
    }
}
