// Stand-in for the reporting SDK's session reporter (not served): collects session reports and
// sends them to the server in batches, at once when asked to and otherwise on each flush.
package io.tpa.tpalib.util;

import java.util.ArrayList;
import java.util.List;

import io.tpa.tpalib.logging.Installation;
import io.tpa.tpalib.logging.SessionLogger;
import io.tpa.tpalib.protobuf.messages.Messages.ReportRequest;

public class Reporter {

    private static final List<ReportRequest> pending = new ArrayList<>();

    /**
     * A report stamped with this installation, the current session and the time.
     */
    public static ReportRequest create() {
        ReportRequest request = new ReportRequest();
        request.installationId = Installation.getInstallationId();
        request.sessionId = SessionLogger.getSessionId();
        request.timestamp = System.currentTimeMillis();
        return request;
    }

    public static void send(ReportRequest request, boolean immediately) {
        synchronized (pending) {
            pending.add(request);
        }
        if (immediately) {
            flush();
        }
    }

    /**
     * Sends everything collected so far in one request, off the calling thread. A batch the server
     * did not take is put back to go with the next flush.
     */
    public static void flush() {
        final List<ReportRequest> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        ReportSender.postAsync("reports", batch, new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.addAll(0, batch);
                }
            }
        });
    }
}
