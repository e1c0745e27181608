/*
 * Keeps one boolean flag in the "new_look" shared preferences file, which is opened through a
 * Kotlin Lazy on the first read or write. Enabling and disabling write the flag with apply, which
 * saves asynchronously; isNewLookDisabled reads it and treats a missing value as disabled.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class NewLookPrefs
{
    public static final Companion COMPANION = new Companion();
    public final Context appContext;
    public final kotlin.Lazy<SharedPreferences> sharedPrefs;

    public NewLookPrefs(Context appContext)
    {
        this.appContext = appContext;
        this.sharedPrefs = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<SharedPreferences>() {
            @Override
            public final SharedPreferences invoke()
            {
                // Mode 0 is Context.MODE_PRIVATE.
                return NewLookPrefs.this.getAppContext().getSharedPreferences("new_look", 0);
            }
        });
    }

    public final Context getAppContext() {
        return this.appContext;
    }

    public final SharedPreferences getSharedPrefs() {
        Object value = this.sharedPrefs.getValue();
        return (SharedPreferences) value;
    }

    public final void enableNewLook() {
        getSharedPrefs().edit().putBoolean("key_new_look", true).apply();
    }

    public final void disableNewLook() {
        getSharedPrefs().edit().putBoolean("key_new_look", false).apply();
    }

    public final boolean isNewLookDisabled() {
        // The default of false means the new look counts as disabled until enableNewLook has been
        // called.
        return !getSharedPrefs().getBoolean("key_new_look", false);
    }

    public static final class Companion
    {
        public Companion() {
        }
    }
}
