package com.evrevia.olelo.changepassword;

import android.content.Context;

import app.core.Casts;
import app.core.ChangePasswordActivityInjector;
import app.core.ComponentHolder;
import app.core.ContextAvailableListener;

import org.linphone.activities.MainActivity;

/**
 * Base class that injects ChangePasswordActivity's dependencies once a context is available.
 */
public abstract class Hilt_ChangePasswordActivity extends MainActivity {
    public boolean injected = false;

    public Hilt_ChangePasswordActivity() {
        // Registered in the constructor, so the listener is in place before any context can become
        // available.
        registerContextListener();
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new ContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ChangePasswordActivity.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        // The flag limits injection to once, even if inject is called again.
        if (!this.injected) {
            this.injected = true;
            ((ChangePasswordActivityInjector) ((ComponentHolder) Casts.unsafeCast(this)).generatedComponent()).injectChangePasswordActivity((ChangePasswordActivity) Casts.unsafeCast(this));
        }
    }
}
