// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not on the class path
// here): the data of a message delivered to the service as intent extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final String from;
    private final String messageId;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        String sender = null;
        String id = null;
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if ("from".equals(key)) {
                    sender = value == null ? null : value.toString();
                } else if ("google.message_id".equals(key)) {
                    id = value == null ? null : value.toString();
                } else if (!key.startsWith("google.") && value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        data = Collections.unmodifiableMap(map);
        from = sender;
        messageId = id;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }
}
