/*
 * Supplies OleloFirebaseMessagingService with its generated component and injects it once, at the
 * start of onCreate so fields are ready before FirebaseMessagingService delivers callbacks.
 * componentManager creates the ServiceComponentProvider lazily with double-checked locking on
 * componentLock.
 */
package com.evrevia.olelo.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.core.Casts;
import app.core.ComponentHolder;
import app.core.FirebaseMessagingServiceInjector;
import app.core.ServiceComponentProvider;

public abstract class Hilt_OleloFirebaseMessagingService extends FirebaseMessagingService implements ComponentHolder {
    /**
     * Volatile so a thread skipping the lock never sees a partly built manager.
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

    /**
     * Subclasses may override this to supply a different provider; it runs at most once per
     * service instance.
     */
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
        _injected = true;
        ((FirebaseMessagingServiceInjector) generatedComponent()).injectOleloFirebaseMessagingService((OleloFirebaseMessagingService) Casts.unsafeCast(this));
    }

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }
}
