// Stand-in for the reporting SDK's tracking event (not served): an action with a label.
package io.tpa.tpalib.tracking;

import io.tpa.tpalib.protobuf.messages.Messages;

public class Event {

    private final String action;
    private final String label;

    private Event(String action, String label) {
        this.action = action;
        this.label = label;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public Messages.TrackingEvent getPayload() {
        Messages.TrackingEvent payload = new Messages.TrackingEvent();
        payload.action = action;
        payload.label = label;
        return payload;
    }

    public static class Builder {
        private String action;
        private String label;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Event build() {
            return new Event(action, label);
        }
    }
}
