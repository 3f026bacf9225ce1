// Stand-in for Chateau's timestamp payload (not served): a message that only marks a point in
// time, carrying no content of its own.
package com.badoo.chateau.data.models.payloads;

public class TimestampPayload implements Payload {

    @Override
    public boolean equals(Object o) {
        return o instanceof TimestampPayload;
    }

    @Override
    public int hashCode() {
        return TimestampPayload.class.hashCode();
    }

    @Override
    public String toString() {
        return "Timestamp";
    }
}
