/*
 * Injects dependencies into CallHistoryActivity exactly once. The constructor registers a
 * context-available listener that calls inject(). The injected flag turns later calls into no-ops.
 * Injection asks the component for a CallHistoryVisitor and lets it visit the activity.
 */
package com.evrevia.olelo.callhistory;

import android.content.Context;

import com.evrevia.olelo.base.ActionRecyclerViewActivity;

import app.core.CallHistoryVisitor;
import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_CallHistoryActivity<T> extends ActionRecyclerViewActivity<T> {

    public boolean injected;

    public Hilt_CallHistoryActivity() {
       this.injected = false;
        registerContextListener();
    }

    @Override
    public void inject() {
        if (!injected) {
            // The flag is set before visiting, so a re-entrant call during injection will not
            // inject twice.
            injected = true;
            ((CallHistoryVisitor) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .visit((CallHistoryActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
}
