// Stand-in for the reporting SDK's configuration builder (not served), under the names the app
// uses: TpaConfiguration.Builder(projectUuid, serverUrl), then setLoggingDestination(Destination),
// setDebug(boolean) debug output, setCrashHandling(CrashHandling), setScreenLogging(boolean), and
// build() builds the TpaConfig.
package io.tpa.tpalib;

import io.tpa.tpalib.logging.CrashHandling;
import io.tpa.tpalib.logging.Logging;

public final class TpaConfiguration {

    private TpaConfiguration() {
    }

    public static class Builder {
        private final String projectUuid;
        private final String serverUrl;
        private Logging.Destination loggingDestination = Logging.Destination.BOTH;
        private boolean debug;
        private CrashHandling crashHandling;
        private boolean screenLogging;

        public Builder(String projectUuid, String serverUrl) {
            this.projectUuid = projectUuid;
            this.serverUrl = serverUrl;
        }

        public Builder setLoggingDestination(Logging.Destination loggingDestination) {
            this.loggingDestination = loggingDestination;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCrashHandling(CrashHandling crashHandling) {
            this.crashHandling = crashHandling;
            return this;
        }

        public Builder setScreenLogging(boolean screenLogging) {
            this.screenLogging = screenLogging;
            return this;
        }

        public TpaConfig build() {
            return new TpaConfig(projectUuid, serverUrl, loggingDestination, debug, crashHandling, screenLogging);
        }
    }
}
