package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.evrevia.olelo.OleloApplication;

import common.AppPreferences;
import common.LinphonePreferences;

import org.linphone.core.Address;
import org.linphone.settings.OleloPreferences;

/**
 * The app-wide account and device settings reached without injection.
 */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private static final String PREFS = "account_settings";
    private static final String ASK_DND_ACCESS = "ask_dnd_access";
    private static final String CALL_REDIRECTION = "call_redirection";
    private static final String ECHO_CANCELLATION = "echo_cancellation";
    private static final String ALTERNATIVE_ECHO_CANCELLATION = "alternative_echo_cancellation";
    private static final String ECHO_DELAY = "echo_delay";
    private static final String DISPLAY_ORGANIZATION = "display_contact_organization";
    private static final String REDIAL = "redial";

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called after a new log-in. Every setting here is read from its preferences when asked, so no
     * value is held that could be stale.
     */
    public void refresh() {
    }

    /**
     * Whether the user let the app draw over other apps.
     */
    public boolean canDrawOverlays() {
        Context context = OleloApplication.applicationProvider.getValue();
        return Settings.canDrawOverlays(context);
    }

    /** The user name of the SIP account (the user's own number); "" without an account. */
    public String getUsername() {
        Address identity = CoreWrapper.INSTANCE.getIdentityAddress();
        String username = identity != null ? identity.getUsername() : null;
        return username != null ? username : "";
    }

    /** Whether the app may still ask for Do Not Disturb access (the user did not refuse for good). */
    public boolean canReadDndSettings() {
        return prefs().getBoolean(ASK_DND_ACCESS, true);
    }

    public void setAskForDndAccess(boolean ask) {
        prefs().edit().putBoolean(ASK_DND_ACCESS, ask).apply();
    }

    public boolean isDeviceRingtoneEnabled() {
        return linphonePreferences().useDeviceRingtone();
    }

    public void setDeviceRingtoneEnabled(boolean enabled) {
        linphonePreferences().setUseDeviceRingtone(enabled);
    }

    public boolean isMyCaptionsEnabled() {
        return linphonePreferences().showMyCaptions();
    }

    public void setMyCaptionsEnabled(boolean enabled) {
        linphonePreferences().setShowMyCaptions(enabled);
    }

    public boolean isIncomingCallFullScreen() {
        return linphonePreferences().showIncomingCallsInFullScreen();
    }

    public void setIncomingCallFullScreen(boolean enabled) {
        linphonePreferences().setShowIncomingCallsInFullScreen(enabled);
    }

    public boolean isSaveCallTranscriptsEnabled() {
        return linphonePreferences().saveCallTranscripts();
    }

    public void setSaveCallTranscriptsEnabled(boolean enabled) {
        linphonePreferences().setSaveCallTranscripts(enabled);
    }

    public boolean isFlashlightOnIncomingCallEnabled() {
        return linphonePreferences().blinkFlashlightOnIncomingCall();
    }

    public void setFlashlightOnIncomingCallEnabled(boolean enabled) {
        linphonePreferences().setBlinkFlashlightOnIncomingCall(enabled);
    }

    public boolean isHapticFeedbackEnabled() {
        return new OleloPreferences(context()).isHapticFeedbackEnabled();
    }

    public void setHapticFeedbackEnabled(boolean enabled) {
        new OleloPreferences(context()).setHapticFeedbackEnabled(enabled);
    }

    /** Whether calls from the phone's own dialler should go through the app. */
    public boolean isCallRedirectionEnabled() {
        return prefs().getBoolean(CALL_REDIRECTION, false);
    }

    public void setCallRedirectionEnabled(boolean enabled) {
        prefs().edit().putBoolean(CALL_REDIRECTION, enabled).apply();
    }

    public boolean isEchoCancellationEnabled() {
        return prefs().getBoolean(ECHO_CANCELLATION, false);
    }

    public void setEchoCancellationEnabled(boolean enabled) {
        prefs().edit().putBoolean(ECHO_CANCELLATION, enabled).apply();
    }

    /** Whether echo is cancelled with the delay measured by calibration. */
    public boolean isUsingAlternativeEchoCancellation() {
        return prefs().getBoolean(ALTERNATIVE_ECHO_CANCELLATION, false);
    }

    public void setUsingAlternativeEchoCancellation(boolean enabled) {
        prefs().edit().putBoolean(ALTERNATIVE_ECHO_CANCELLATION, enabled).apply();
    }

    /** The echo delay calibration measured, in milliseconds; 0 when not measured. */
    public int getEchoDelay() {
        return prefs().getInt(ECHO_DELAY, 0);
    }

    public void setEchoDelay(int delayMs) {
        prefs().edit().putInt(ECHO_DELAY, delayMs).apply();
    }

    /** Whether the contact details show the contact's company; on unless turned off. */
    public boolean isOrganizationDisplayEnabled() {
        return prefs().getBoolean(DISPLAY_ORGANIZATION, true);
    }

    /** Whether the call button refills an empty number field with the last number called; on unless turned off. */
    public boolean isRedialEnabled() {
        return prefs().getBoolean(REDIAL, true);
    }

    private static Context context() {
        return OleloApplication.applicationProvider.getValue();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static LinphonePreferences linphonePreferences() {
        Context context = context();
        return new LinphonePreferences(context, new AppPreferences(context));
    }
}
