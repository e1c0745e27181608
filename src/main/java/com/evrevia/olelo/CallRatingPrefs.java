package com.evrevia.olelo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.core.CoreWrapper;

import org.linphone.core.CallLog;

/**
 * The rating prompt of the older screens for one call: by default the last call in the call log,
 * or the call set with setLastCallId. Whether the prompt was dismissed (per call), turned off
 * (for good) and the rating it starts from are kept in preferences.
 */
public class CallRatingPrefs {
    private static final String PREFS = "call_rating_prefs";
    private static final String DISMISSED_CALL = "dismissed_call_id";
    private static final String DISABLED = "alert_disabled";

    private final SharedPreferences prefs;
    private final CallLog lastLog;
    private String lastCallId;
    private float ratingValue;

    public CallRatingPrefs() {
        Context context = OleloApplication.applicationProvider.getValue();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<CallLog> logs = CoreWrapper.INSTANCE.getCallLogs();
        lastLog = logs.isEmpty() ? null : logs.get(0);
        lastCallId = lastLog != null ? lastLog.getCallId() : null;
    }

    public String getLastCallId() {
        return lastCallId;
    }

    public void setLastCallId(String callId) {
        lastCallId = callId;
    }

    /** When the last call of the log ended, in milliseconds; 0 without one. */
    public long getLastCallMillis() {
        return lastLog == null ? 0L : (lastLog.getStartDate() + lastLog.getDuration()) * 1000L;
    }

    public long getLastCallStartSeconds() {
        CallLog log = lastLog != null && lastLog.getCallId().equals(lastCallId) ? lastLog : findLog(lastCallId);
        return log == null ? 0L : log.getStartDate();
    }

    public boolean isAlertDismissed() {
        return lastCallId != null && lastCallId.equals(prefs.getString(DISMISSED_CALL, null));
    }

    public void setAlertDismissed(boolean dismissed) {
        prefs.edit().putString(DISMISSED_CALL, dismissed ? lastCallId : null).apply();
    }

    public boolean isAlertDisabled() {
        return prefs.getBoolean(DISABLED, false);
    }

    public void setAlertDisabled(boolean disabled) {
        prefs.edit().putBoolean(DISABLED, disabled).apply();
    }

    public float getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(float ratingValue) {
        this.ratingValue = ratingValue;
    }

    private static CallLog findLog(String callId) {
        for (CallLog log : CoreWrapper.INSTANCE.getCallLogs()) {
            if (log.getCallId() != null && log.getCallId().equals(callId)) {
                return log;
            }
        }
        return null;
    }
}
