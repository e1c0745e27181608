/*
 * A base activity that wires OleloForgotPasswordActivity into Hilt injection. A listener
 * registered in the constructor calls inject once the activity's context is available, and inject
 * asks the lazily built component for the entry point. View models come from the default factory
 * wrapped by HiltViewModelFactories. The component manager is created at most once under
 * double-checked locking, and the injected flag stops a second inject call from injecting again.
 */
package com.evrevia.olelo.forgotpassword;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;

import app.core.ActivityComponentManager;
import app.core.ActivityEntryPoint;
import app.core.GeneratedComponentManager;
import app.core.HiltViewModelFactories;
import app.core.UnsafeCasts;

public abstract class Hilt_OleloForgotPasswordActivity extends IntroActivity implements GeneratedComponentManager {
    /**
     * This field is volatile so that a thread which sees it non-null outside the lock also sees a
     * fully built manager.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_OleloForgotPasswordActivity() {
        registerInjectListener();
    }

    public final ActivityComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!this.injected) {
            // The flag is set before injecting so that any repeat call does nothing; the cast
            // relies on this instance being an OleloForgotPasswordActivity.
            this.injected = true;
            ((ActivityEntryPoint) generatedComponent()).injectActivity((OleloForgotPasswordActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return HiltViewModelFactories.wrap(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final void registerInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_OleloForgotPasswordActivity.this.inject();
            }
        });
    }
}
