/*
 * Supplies OleloA3LMessagingService with its generated component and hands the service to it once,
 * in onCreate before the framework's own onCreate. The component manager is created lazily with
 * double-checked locking on componentLock, so concurrent callers share a single instance.
 */
package com.evrevia.olelo.notifications;

import android.app.Service;

import app.core.Casts;
import app.core.ComponentHolder;
import app.core.MessagingServiceCallback;
import app.core.ServiceComponentProvider;

public abstract class Hilt_OleloA3LMessagingService extends Service implements ComponentHolder {
    /**
     * Volatile so the unlocked null check in componentManager sees a fully published instance.
     */
    public volatile ServiceComponentProvider componentManager;
    public boolean _injected = false;

    public final Object componentLock = new Object();

    public final ServiceComponentProvider componentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ServiceComponentProvider createComponentManager() {
        return new ServiceComponentProvider(this);
    }

    @Override public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public void inject() {
        if (_injected) {
            return;
        }
        // Set first, so any later call returns early even if this one throws.
        _injected = true;
        ((MessagingServiceCallback) generatedComponent()).handleMessagingEvent((OleloA3LMessagingService) Casts.unsafeCast(this));
    }

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }
}
