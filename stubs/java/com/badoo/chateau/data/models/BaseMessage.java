// Stand-in for Chateau's base message (not served): getPayload() is the payload, getId() the
// message id.
package com.badoo.chateau.data.models;

import com.badoo.chateau.data.models.payloads.Payload;

public class BaseMessage {

    private final String id;
    private final boolean outgoing;
    private final String senderId;
    private final Payload payload;
    private final long timestamp;
    private final boolean seen;

    public BaseMessage(String id, boolean outgoing, String senderId, Payload payload, long timestamp, boolean seen) {
        this.id = id;
        this.outgoing = outgoing;
        this.senderId = senderId;
        this.payload = payload;
        this.timestamp = timestamp;
        this.seen = seen;
    }

    public Payload getPayload() {
        return payload;
    }

    public String getId() {
        return id;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseMessage that = (BaseMessage) o;

        return outgoing == that.outgoing
                && timestamp == that.timestamp
                && seen == that.seen
                && (id != null ? id.equals(that.id) : that.id == null)
                && (senderId != null ? senderId.equals(that.senderId) : that.senderId == null)
                && (payload != null ? payload.equals(that.payload) : that.payload == null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (outgoing ? 1 : 0);
        result = 31 * result + (senderId != null ? senderId.hashCode() : 0);
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (seen ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Message{id='" + id + "', outgoing=" + outgoing + ", senderId='" + senderId
                + "', payload=" + payload + ", timestamp=" + timestamp + ", seen=" + seen + '}';
    }
}
