package com.evrevia.olelo.lifecycle;

import android.app.Service;

import app.core.ComponentProvider;
import app.core.OleloKeepAliveServiceInjector;
import app.core.ServiceComponentProvider;
import app.core.UncheckedCasts;

public abstract class Hilt_OleloKeepAliveService extends Service implements ComponentProvider {
    public volatile ServiceComponentProvider componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    /**
     * Double-checked locking on a volatile field. createComponentManager runs at most once even
     * with concurrent callers.
     */
    public final ServiceComponentProvider getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ServiceComponentProvider createComponentManager() {
        return new ServiceComponentProvider(this);
    }
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * One-shot: after the first call the flag turns later calls into no-ops.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((OleloKeepAliveServiceInjector) generatedComponent()).injectService((OleloKeepAliveService) UncheckedCasts.cast(this));
        }
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so injected fields such as notificationsManager
        // are set before subclass onCreate code continues.
        inject();
        super.onCreate();
    }
}
