/*
 * Stand-in for the Amazon A3L messaging SDK's push message: built from a message broadcast. The
 * broadcast's string extras are the message data; the delivery details (sender, ids, times, priority)
 * travel as extras under the "com.amazon.A3L.messaging.extra." prefix. No push service.
 */
package com.amazon.A3L.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String EXTRA_PREFIX = "com.amazon.A3L.messaging.extra.";
    private static final String EXTRA_FROM = EXTRA_PREFIX + "FROM";
    private static final String EXTRA_TO = EXTRA_PREFIX + "TO";
    private static final String EXTRA_MESSAGE_ID = EXTRA_PREFIX + "MESSAGE_ID";
    private static final String EXTRA_SENDER_ID = EXTRA_PREFIX + "SENDER_ID";
    private static final String EXTRA_COLLAPSE_KEY = EXTRA_PREFIX + "COLLAPSE_KEY";
    private static final String EXTRA_SENT_TIME = EXTRA_PREFIX + "SENT_TIME";
    private static final String EXTRA_TTL = EXTRA_PREFIX + "TTL";
    private static final String EXTRA_PRIORITY = EXTRA_PREFIX + "PRIORITY";
    private static final String EXTRA_ORIGINAL_PRIORITY = EXTRA_PREFIX + "ORIGINAL_PRIORITY";

    private final Map<String, String> data;
    private final Bundle details;

    private RemoteMessage(Map<String, String> data, Bundle details) {
        this.data = Collections.unmodifiableMap(data);
        this.details = details;
    }

    public static RemoteMessage createRemoteMessage(Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle details = new Bundle();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            details.putAll(extras);
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!key.startsWith(EXTRA_PREFIX) && value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        return new RemoteMessage(data, details);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return details.getString(EXTRA_FROM);
    }

    public String getTo() {
        return details.getString(EXTRA_TO);
    }

    public String getMessageId() {
        return details.getString(EXTRA_MESSAGE_ID);
    }

    public String getSenderId() {
        return details.getString(EXTRA_SENDER_ID);
    }

    public String getCollapseKey() {
        return details.getString(EXTRA_COLLAPSE_KEY);
    }

    public long getSentTime() {
        return details.getLong(EXTRA_SENT_TIME);
    }

    public int getTtl() {
        return details.getInt(EXTRA_TTL);
    }

    public int getPriority() {
        return details.getInt(EXTRA_PRIORITY);
    }

    public int getOriginalPriority() {
        return details.getInt(EXTRA_ORIGINAL_PRIORITY);
    }

    @Override
    public String toString() {
        return "RemoteMessage{id=" + getMessageId() + ", from=" + getFrom() + "}";
    }
}
