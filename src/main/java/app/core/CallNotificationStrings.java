/*
 * Holds integer identifiers for call-notification action labels, call status texts and the
 * status-bar overflow text, as compile-time constants.
 */
package app.core;

public final class CallNotificationStrings {
    public static final int call_notification_answer_action = 2131820641;
    public static final int call_notification_answer_video_action = 2131820642;
    public static final int call_notification_decline_action = 2131820643;
    public static final int call_notification_hang_up_action = 2131820644;
    public static final int call_notification_incoming_text = 2131820645;
    public static final int call_notification_ongoing_text = 2131820646;
    public static final int call_notification_screening_text = 2131820647;
    /**
     * Lies well outside the consecutive run of call values above it.
     */
    public static final int status_bar_notification_info_overflow = 2131821716;
}
