// Stand-in for the reporting SDK's configuration builder (not served), under the obfuscated names
// the app uses: d_2.a_2(projectUuid, serverUrl), then a(f.c) logging destination, a(boolean) debug
// output, a(b_2) crash handling, b(boolean) screen logging, and a() builds the TpaConfig.
package io.tpa.tpalib;

import io.tpa.tpalib.logging.b_2;
import io.tpa.tpalib.logging.f;

public final class d_2 {

    private d_2() {
    }

    public static class a_2 {
        private final String projectUuid;
        private final String serverUrl;
        private f.c loggingDestination = f.c.BOTH;
        private boolean debug;
        private b_2 crashHandling;
        private boolean screenLogging;

        public a_2(String projectUuid, String serverUrl) {
            this.projectUuid = projectUuid;
            this.serverUrl = serverUrl;
        }

        public a_2 a(f.c loggingDestination) {
            this.loggingDestination = loggingDestination;
            return this;
        }

        public a_2 a(boolean debug) {
            this.debug = debug;
            return this;
        }

        public a_2 a(b_2 crashHandling) {
            this.crashHandling = crashHandling;
            return this;
        }

        public a_2 b(boolean screenLogging) {
            this.screenLogging = screenLogging;
            return this;
        }

        public TpaConfig a() {
            return new TpaConfig(projectUuid, serverUrl, loggingDestination, debug, crashHandling, screenLogging);
        }
    }
}
