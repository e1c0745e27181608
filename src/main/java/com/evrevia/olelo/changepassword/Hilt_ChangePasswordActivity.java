/*
 * Base activity that injects ChangePasswordActivity's dependencies from its generated component as
 * soon as a context is available. The listener is registered in the constructor, ahead of the
 * point where the context becomes available. The injected flag makes every call after the first do
 * nothing.
 */
package com.evrevia.olelo.changepassword;

import android.content.Context;

import dagger.hilt.internal.UnsafeCasts;
import app.core.ChangePasswordActivityInjector;
import dagger.hilt.internal.GeneratedComponentManager;
import androidx.activity.contextaware.OnContextAvailableListener;

import org.linphone.activities.MainActivity;

public abstract class Hilt_ChangePasswordActivity extends MainActivity {
    public boolean injected = false;

    public Hilt_ChangePasswordActivity() {
        registerContextListener();
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ChangePasswordActivity.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        if (!this.injected) {
            // The flag is set before the component call, so a re-entrant inject during injection
            // does not inject twice.
            this.injected = true;
            ((ChangePasswordActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChangePasswordActivity((ChangePasswordActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
