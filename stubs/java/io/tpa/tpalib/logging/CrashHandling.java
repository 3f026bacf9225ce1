// Stand-in for the reporting SDK's crash handling mode (not served), under the name the app uses.
// SILENT sends a crash report without asking the user: the crash is written down when it
// happens and sent when the app next starts.
package io.tpa.tpalib.logging;

public enum CrashHandling {
    SILENT
}
