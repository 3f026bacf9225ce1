// Stand-in for Firebase Cloud Messaging's message (not served): carries the push's data map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/**
 * Only data is kept; no sender or notification fields.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(data);
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }
}
