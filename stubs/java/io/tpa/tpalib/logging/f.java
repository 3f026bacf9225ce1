// Stand-in for the reporting SDK's logging options (not served), under the obfuscated names the
// app uses: c is where session logs go, handed to SessionLogger.setDestination by name.
package io.tpa.tpalib.logging;

public final class f {

    public enum c {
        REMOTE,
        BOTH
    }

    private f() {
    }
}
