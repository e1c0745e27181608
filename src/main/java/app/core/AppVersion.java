package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's version code against the one stored at the last start, to tell a first run and an
 * update apart.
 */
@Singleton
public final class AppVersion {
    private static final String PREFS = "app_version";
    private static final String KEY_VERSION = "version_code";

    public final Context context;
    public final SharedPreferences prefs;
    public int previousVersion = -1;

    @Inject
    public AppVersion(@ApplicationContext Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getCurrentVersion() {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public int getStoredVersion() {
        return prefs.getInt(KEY_VERSION, -1);
    }

    public boolean hasStoredVersion() {
        return prefs.contains(KEY_VERSION);
    }

    public boolean isNewVersion() {
        return getStoredVersion() != getCurrentVersion();
    }

    /**
     * Keeps the version the app was updated from, before storeCurrentVersion overwrites it.
     */
    public void onUpdated() {
        previousVersion = getStoredVersion();
        Logger.INSTANCE.info("[AppVersion] updated from " + previousVersion + " to " + getCurrentVersion());
    }

    public void storeCurrentVersion() {
        prefs.edit().putInt(KEY_VERSION, getCurrentVersion()).apply();
    }
}
