package com.evrevia.olelo.location;

import android.content.Context;

import app.core.Casts;
import app.core.ComponentHolder;
import app.core.ContextListener;
import app.core.LocationActivityInjector;

import org.linphone.activities.MainActivity;

public abstract class OleloLocationBaseActivity extends MainActivity {

    public OleloLocationBaseActivity() {
        // Registered in the constructor so injection runs as soon as a context exists.
        registerInjectionListener();
    }

    public boolean injected = false;

    private void registerInjectionListener() {
        addOnContextAvailableListener(new ContextListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public void inject() {
        // inject can be reached more than once, and this flag limits it to a single run.
        if (injected) {
            return;
        }
        // Set before injecting, so a re-entrant call returns at once.
        injected = true;
        ((LocationActivityInjector) ((ComponentHolder) Casts.unsafeCast(this)).getComponent())
                .injectOleloLocationActivity((OleloLocationActivity) Casts.unsafeCast(this));
    }
}
