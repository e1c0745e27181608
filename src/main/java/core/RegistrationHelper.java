package core;

import android.app.Activity;

import app.core.Logger;

/**
 * What the older main screens do when the SIP account reports it is registered.
 */
public final class RegistrationHelper {
    private RegistrationHelper() {
    }

    public static void onRegistered(Activity activity) {
        Logger.info("[Registration] account registered, shown on %s", activity.getClass().getSimpleName());
    }
}
