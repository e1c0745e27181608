/*
 * Base service that lazily builds a Hilt ServiceComponentManager and injects the concrete
 * keep-alive service. Injection runs inside onCreate before Service.onCreate, so @Inject fields
 * are set by the time the subclass's onCreate continues after its super call.
 */
package com.evrevia.olelo.lifecycle;

import android.app.Service;

import app.core.OleloKeepAliveServiceInjector;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_OleloKeepAliveService extends Service implements GeneratedComponentManager<Object> {
    public volatile ServiceComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    /**
     * Double-checked locking on a volatile field. Concurrent first calls still create only one
     * component manager.
     */
    public final ServiceComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * The injected flag makes injection run at most once, even if onCreate is reached again.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((OleloKeepAliveServiceInjector) generatedComponent()).injectService((OleloKeepAliveService) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }
}
