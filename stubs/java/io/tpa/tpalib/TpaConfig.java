// Stand-in for the reporting SDK's configuration (not served): the project, the server reports go
// to, and the SDK's options. Built through TpaConfiguration.Builder.
package io.tpa.tpalib;

import io.tpa.tpalib.logging.CrashHandling;
import io.tpa.tpalib.logging.Logging;

public class TpaConfig {

    private final String projectUuid;
    private final String serverUrl;
    private final Logging.Destination loggingDestination;
    private final boolean debug;
    private final CrashHandling crashHandling;
    private final boolean screenLogging;

    TpaConfig(String projectUuid, String serverUrl, Logging.Destination loggingDestination, boolean debug, CrashHandling crashHandling, boolean screenLogging) {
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

    public Logging.Destination getLoggingDestination() {
        return loggingDestination;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Null when crashes are not reported.
     */
    public CrashHandling getCrashHandling() {
        return crashHandling;
    }

    /**
     * Whether each screen appearing and disappearing is tracked as an event.
     */
    public boolean isScreenLogging() {
        return screenLogging;
    }
}
