/*
 * Hooks Hilt member injection into the activity lifecycle. The constructor registers a
 * context-available listener whose callback calls inject(), which gets the generated component and
 * injects the concrete activity.
 */
package com.evrevia.olelo.location;

import android.content.Context;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import androidx.activity.contextaware.OnContextAvailableListener;
import app.core.LocationActivityInjector;

import org.linphone.activities.MainActivity;

public abstract class OleloLocationBaseActivity extends MainActivity {

    public OleloLocationBaseActivity() {
        registerInjectionListener();
    }

    public boolean injected = false;

    private void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public void inject() {
        // The flag is set before injecting, so repeated listener calls return early. This instance
        // must be an OleloLocationActivity, or the cast throws.
        if (injected) {
            return;
        }
        injected = true;
        ((LocationActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent())
                .injectOleloLocationActivity((OleloLocationActivity) UnsafeCasts.unsafeCast(this));
    }
}
