/*
 * Static helper that writes a CaptionConfig directly into an OleloCallActivity's captionConfig
 * field.
 */
package app.core;

import com.evrevia.olelo.OleloCallActivity;

public final class CallActivityBinder {

    public static void setCallState(OleloCallActivity activity, CaptionConfig captionConfig) {
        activity.captionConfig = captionConfig;
    }
}
