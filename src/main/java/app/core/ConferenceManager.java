package app.core;

import o.CoreHolder;

import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * The older UI's manager of the Linphone core. current() is the core the app works with, null until
 * LinphoneContext has started it.
 */
public class ConferenceManager {
    public static Core current() {
        return CoreHolder.INSTANCE.getCore();
    }

    private static final ConferenceManager INSTANCE = new ConferenceManager();

    public static ConferenceManager getInstance() {
        return INSTANCE;
    }

    public void acceptCall(Call call) {
        call.accept();
    }

    public void terminateCall(Call call) {
        call.terminate();
    }
}
