package com.evrevia.olelo.myaccount;

import android.content.Context;

import app.core.Casts;
import app.core.ComponentHolder;
import app.core.MyAccountActivityInjector;
import app.core.OnContextAvailableListener;

import org.linphone.activities.MainActivity;

public abstract class BaseMyAccountActivity extends MainActivity {
    public boolean injected = false;
    /**
     * Registered in the constructor so injection runs when the context becomes available, before
     * onCreate reads sessionManager and appSettings.
     */
    public BaseMyAccountActivity(){
        registerContextListener();
    }

    @Override
    public void inject() {
        // Guards injection to at most once per instance.
        if (!injected) {
            injected = true;
            ((MyAccountActivityInjector) ((ComponentHolder) Casts.unsafeCast(this)).generatedComponent())
                    .injectMyAccountActivity((MyAccountActivity) Casts.unsafeCast(this));
        }
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
}
