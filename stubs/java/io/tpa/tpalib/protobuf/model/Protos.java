// Stand-in for the reporting SDK's generated feedback messages (not served): plain holders that
// ReportSender sends as JSON, no protobuf library needed.
package io.tpa.tpalib.protobuf.model;

import io.tpa.tpalib.protobuf.messages.Messages;

public final class Protos {

    private Protos() {
    }

    public static class ReportRequest {
        public String installationId;
        public String sessionId;
        public long timestamp;
        public Messages.ApplicationInfo appInfo;
        public Messages.DeviceInfo device;
        public ReportMessage message;
    }

    /**
     * A feedback report: the user's comment and the screenshot they drew on.
     */
    public static class ReportMessage {
        public String comment;
        public byte[] image;
        public String mimeType;
    }
}
