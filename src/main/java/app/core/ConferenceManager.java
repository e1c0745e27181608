package app.core;

import android.os.Bundle;

import o.CoreHolder;

import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * The older UI's manager of the Linphone core. current() is the core the app works with, null until
 * LinphoneContext has started it.
 */
public class ConferenceManager {
    private static final ConferenceManager INSTANCE = new ConferenceManager();
    private static final AudioRouteController AUDIO_ROUTE_CONTROLLER = new AudioRouteController();

    public static Core current() {
        return CoreHolder.INSTANCE.getCore();
    }

    public static ConferenceManager getInstance() {
        return INSTANCE;
    }

    public static AudioRouteController getAudioRouteController() {
        return AUDIO_ROUTE_CONTROLLER;
    }

    /** False when there is no call or the core refuses to accept it. */
    public boolean acceptCall(Call call) {
        return call != null && call.accept() == 0;
    }

    /** The user leaves the conference; its other members stay connected. */
    public void pauseConference() {
        CoreWrapper.INSTANCE.leaveConference();
    }

    public void resumeConference() {
        CoreWrapper.INSTANCE.enterConference();
    }

    /** Takes the user back into the conference and resumes the active call. */
    public void resumeAll() {
        if (CoreWrapper.INSTANCE.getConference() != null) {
            CoreWrapper.INSTANCE.enterConference();
        }
        CoreWrapper.INSTANCE.resumeCall();
    }

    public void terminateCall(Call call) {
        call.terminate();
    }

    /** Logs an analytics event with its parameters (null for none). */
    public void logEvent(String eventName, Bundle params) {
        AnalyticsTracker.logEventWithBundle(eventName, params);
    }
}
