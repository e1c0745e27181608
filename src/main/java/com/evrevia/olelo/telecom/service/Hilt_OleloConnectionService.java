/*
 * Injects the service's fields through Hilt once, before the framework's ConnectionService setup
 * runs in onCreate. getComponentManager builds the ServiceComponentManager lazily,
 * generatedComponent asks it for the component, and injectInternal casts that component to
 * ServiceInjector to inject this instance.
 */
package com.evrevia.olelo.telecom.service;

import android.telecom.ConnectionService;

import app.core.ServiceInjector;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_OleloConnectionService extends ConnectionService implements GeneratedComponentManager<Object> {
    public volatile ServiceComponentManager componentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    public final ServiceComponentManager getComponentManager() {
        // The volatile field is checked outside and inside the lock, so only one manager is
        // created even under concurrent first calls.
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    public void injectInternal() {
        if (!injected) {
            // The flag is set before inject runs, so any repeated call skips injection instead of
            // injecting twice.
            injected = true;
            ((ServiceInjector) generatedComponent()).inject(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        injectInternal();
        super.onCreate();
    }

}
