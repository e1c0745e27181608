/*
 * Base for ScheduledCallsActivity that sets up dependency injection. The constructor registers a
 * listener that runs inject once the activity has a context. inject then casts the activity to a
 * generated component manager and asks its component for the ScheduledCallsActivity injector.
 */
package com.evrevia.olelo.scheduledcalls;

import android.content.Context;

import dagger.hilt.internal.GeneratedComponentManager;
import androidx.activity.contextaware.OnContextAvailableListener;
import app.core.ScheduledCallsActivity_GeneratedInjector;
import dagger.hilt.internal.UnsafeCasts;

import org.linphone.activities.MainActivity;

public abstract class Hilt_ScheduledCallsActivity extends MainActivity {
    public boolean injected = false;

    public Hilt_ScheduledCallsActivity() {
        setupInjection();
    }

    public final void setupInjection() {
        // Dependencies are injected as soon as the activity has a context
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ScheduledCallsActivity.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        // The flag makes repeated calls do nothing, so the activity is injected only on the first
        // call to inject, whichever path makes it.
        if (!this.injected) {
            this.injected = true;
            ((ScheduledCallsActivity_GeneratedInjector)
                    ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()
            ).inject(
                    (ScheduledCallsActivity) UnsafeCasts.unsafeCast(this)
            );
        }
    }
}
