/*
 * Stand-in for the Amazon A3L messaging SDK's FCM bridge: turns a Firebase message into the A3L
 * message broadcast that RemoteMessage.createRemoteMessage reads (data as string extras, delivery
 * details under the A3L extra prefix). No push service.
 */
package com.amazon.A3L.messaging.FCM;

import android.content.Intent;

import java.util.Map;

public final class FCMMessagingHelper {
    private static final String ACTION_MESSAGE = "com.amazon.A3L.messaging.intent.MESSAGE";
    private static final String EXTRA_PREFIX = "com.amazon.A3L.messaging.extra.";

    public Intent transformFCMMessageIntoIntent(com.google.firebase.messaging.RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGE);
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra(EXTRA_PREFIX + "FROM", message.getFrom());
        intent.putExtra(EXTRA_PREFIX + "TO", message.getTo());
        intent.putExtra(EXTRA_PREFIX + "MESSAGE_ID", message.getMessageId());
        intent.putExtra(EXTRA_PREFIX + "SENDER_ID", message.getSenderId());
        intent.putExtra(EXTRA_PREFIX + "COLLAPSE_KEY", message.getCollapseKey());
        intent.putExtra(EXTRA_PREFIX + "SENT_TIME", message.getSentTime());
        intent.putExtra(EXTRA_PREFIX + "TTL", message.getTtl());
        intent.putExtra(EXTRA_PREFIX + "PRIORITY", message.getPriority());
        intent.putExtra(EXTRA_PREFIX + "ORIGINAL_PRIORITY", message.getOriginalPriority());
        return intent;
    }
}
