package app.core;

import o.CoreHolder;

import org.linphone.core.Core;

/**
 * The older UI's manager of the Linphone core. current() is the core the app works with, null until
 * LinphoneContext has started it.
 */
public class ConferenceManager {
    public static Core current() {
        return CoreHolder.INSTANCE.getCore();
    }
}
