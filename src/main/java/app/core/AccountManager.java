package app.core;

import android.content.Context;
import android.provider.Settings;

import com.evrevia.olelo.OleloApplication;

/**
 * The app-wide account and device settings reached without injection.
 */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the user let the app draw over other apps.
     */
    public boolean canDrawOverlays() {
        Context context = OleloApplication.applicationProvider.getValue();
        return Settings.canDrawOverlays(context);
    }
}
