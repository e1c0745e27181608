/*
 * Provides OleloPushRegistrationFactory instances. It holds a jk3 of Context, and each get call
 * builds a new factory from that provider's current value. create wraps a provider, and
 * newInstance builds a factory directly from a Context.
 */
package com.evrevia.olelo.api.model;

import android.content.Context;

import app.core.jk3;

public final class OleloPushRegistrationFactory_Factory implements jk3 {
    private final jk3<Context> contextProvider;

    public OleloPushRegistrationFactory_Factory(jk3<Context> provider) {
        this.contextProvider = provider;
    }

    public static OleloPushRegistrationFactory_Factory create(jk3<Context> provider) {
        return new OleloPushRegistrationFactory_Factory(provider);
    }

    public static OleloPushRegistrationFactory newInstance(Context context) {
        return new OleloPushRegistrationFactory(context);
    }

    @Override
    public OleloPushRegistrationFactory get() {
        return newInstance((Context) this.contextProvider.get());
    }
}
