/*
 * Base of OleloHiltApplication that builds the dependency graph on demand and injects the
 * application once, before the rest of onCreate runs. componentManager wraps a supplier that
 * builds DaggerApplicationComponent with this application as its context module.
 * generatedComponent returns that component, and injectIfNecessary casts it to ApplicationInjector
 * to inject.
 */
package com.evrevia.olelo;

import app.core.ApplicationComponentManager;
import app.core.ApplicationContextModule;
import app.core.ApplicationInjector;
import app.core.ComponentSupplier;
import app.core.GeneratedComponentManager;
import app.core.UnsafeCasts;

public abstract class Hilt_OleloHiltApplication extends OleloApplication implements GeneratedComponentManager {
    public boolean injected = false;
    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return DaggerApplicationComponent.builder().applicationContextModule(new ApplicationContextModule(Hilt_OleloHiltApplication.this)).build();
        }
    });

    public final ApplicationComponentManager getComponentManager() {
        return this.componentManager;
    }

    public void injectIfNecessary() {
        // The flag is set before injecting, so repeated calls do nothing and the application is
        // injected only once.
        if (!this.injected) {
            this.injected = true;
            ((ApplicationInjector) generatedComponent()).injectApplication((OleloHiltApplication) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so it completes before OleloApplication.onCreate
        // and any later initialize call.
        injectIfNecessary();
        super.onCreate();
    }
}
