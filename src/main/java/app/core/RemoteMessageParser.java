/*
 * Reads fields from a remote message's data map: it classifies the message, extracts a call or
 * command identifier, and parses the send time. getSentTime prefers time-sent, parsed with a space
 * between date and time, and falls back to sentAt, parsed with a literal T. A value that is
 * present but cannot be parsed is logged and gives null without the other key being tried. Remote
 * commands without a type report "unknown".
 */
package app.core;

import com.amazon.A3L.messaging.RemoteMessage;

import java.util.Date;

public final class RemoteMessageParser {

    private static final String K_TIME_SENT = "time-sent";
    private static final String K_SENT_AT = "sentAt";
    private static final String K_REMOTE_COMMAND_TYPE = "remoteCommandType";

    public static final Date parseTimeSent(String timeSent) {
        // The trailing Z is matched as a literal character, not read as a time zone.
        return DateUtils2.INSTANCE.parse(timeSent, "yyyy-MM-dd' 'HH:mm:ss.SSS'Z'");
    }

    public static final Date parseSentAt(String sentAt) {
        return DateUtils2.INSTANCE.parse(sentAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    public static final String getCallId(RemoteMessage message) {
        // call-id takes precedence; otherwise only a remote command yields an id, its type, and
        // any other message gives null.
        String callId = (String) message.getData().get("call-id");
        if (callId != null) {
            return callId;
        } else if (message.getData().get("isRemoteCommand") != null) {
            String remoteCommandType = (String) message.getData().get(K_REMOTE_COMMAND_TYPE);

            if (remoteCommandType == null) {
                return "unknown";
            }

            return remoteCommandType;
        } else {
            return null;
        }
    }

    public static final String getMessageType(RemoteMessage message) {
        // Keys are checked in a fixed order, so a message with both call-id and isVoicemail counts
        // as a call; only the presence of each flag key matters, not its value.
        if (message.getData().get("call-id") != null) {
            return "call";
        } else if (message.getData().get("isVoicemail") != null) {
            return "voicemail";
        } else if (message.getData().get("isTextNotification") != null) {
            return "text";
        } else if (message.getData().get("isPictureNotification") != null) {
            return "picture";
        } else if (message.getData().get("isRemoteCommand") != null) {
            String remoteCommandType = (String) message.getData().get(K_REMOTE_COMMAND_TYPE);

            if (remoteCommandType == null) {
                remoteCommandType = "unknown";
            }

            return "remoteCommand - " + remoteCommandType;
        } else if (message.getData().isEmpty()) {
            return "empty";
        } else {
            return "unknown";
        }
    }

    public static final Date getSentTime(RemoteMessage message) {
        String timeSent = message.getData().get(K_TIME_SENT);
        if (timeSent != null) {
            Date sentTime = parseTimeSent(timeSent);
            if (sentTime != null) {
                return sentTime;
            }

            Logger.INSTANCE.log("Notification does not have a correctly formatted time-sent: " + timeSent);
            return null;
        }

        String sentAt = message.getData().get(K_SENT_AT);
        if (sentAt != null) {
            Date sentTime = parseSentAt(sentAt);
            if (sentTime != null) {
                return sentTime;
            }

            Logger.INSTANCE.log("Notification does not have a correctly formatted sentAt: " + sentAt);
            return null;
        }

        Logger.INSTANCE.log("Notification does not have a " + K_TIME_SENT + " or " +
                K_SENT_AT + " key. Data: " + message.getData());

        return null;
    }

    /**
     * The command's type for a remote command, else null.
     */
    public static final String notificationSubtype(RemoteMessage message) {
        return message.getData().get("isRemoteCommand") != null ? message.getData().get(K_REMOTE_COMMAND_TYPE) : null;
    }
}
