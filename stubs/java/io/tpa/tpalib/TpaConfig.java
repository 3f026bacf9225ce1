// Stand-in for the reporting SDK's configuration (not served): the project, the server reports go
// to, and the SDK's options. Built through d_2.a_2.
package io.tpa.tpalib;

import io.tpa.tpalib.logging.b_2;
import io.tpa.tpalib.logging.f;

public class TpaConfig {

    private final String projectUuid;
    private final String serverUrl;
    private final f.c loggingDestination;
    private final boolean debug;
    private final b_2 crashHandling;
    private final boolean screenLogging;

    TpaConfig(String projectUuid, String serverUrl, f.c loggingDestination, boolean debug, b_2 crashHandling, boolean screenLogging) {
        this.projectUuid = projectUuid;
        this.serverUrl = serverUrl;
        this.loggingDestination = loggingDestination;
        this.debug = debug;
        this.crashHandling = crashHandling;
        this.screenLogging = screenLogging;
    }

    public String getProjectUuid() {
        return projectUuid;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public f.c getLoggingDestination() {
        return loggingDestination;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Null when crashes are not reported.
     */
    public b_2 getCrashHandling() {
        return crashHandling;
    }

    /**
     * Whether each screen appearing and disappearing is tracked as an event.
     */
    public boolean isScreenLogging() {
        return screenLogging;
    }
}
