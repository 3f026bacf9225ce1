// Stand-in for the reporting SDK's logging options (not served), under the names the app uses:
// Destination is where session logs go, handed to SessionLogger.setDestination by name.
package io.tpa.tpalib.logging;

public final class Logging {

    public enum Destination {
        REMOTE,
        BOTH
    }

    private Logging() {
    }
}
