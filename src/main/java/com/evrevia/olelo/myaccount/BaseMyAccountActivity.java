/*
 * Injects a MyAccountActivity from its generated component once a context exists. The constructor
 * registers a context-available listener that androidx fires during onCreate, so injected fields
 * are set before the subclass's onCreate runs past super.onCreate.
 */
package com.evrevia.olelo.myaccount;

import android.content.Context;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import app.core.MyAccountActivityInjector;
import androidx.activity.contextaware.OnContextAvailableListener;

import org.linphone.activities.MainActivity;

public abstract class BaseMyAccountActivity extends MainActivity {
    public boolean injected = false;
    public BaseMyAccountActivity(){
        registerContextListener();
    }

    @Override
    public void inject() {
        // Guards against injecting twice; the unchecked casts assume the instance is a
        // MyAccountActivity.
        if (!injected) {
            injected = true;
            ((MyAccountActivityInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectMyAccountActivity((MyAccountActivity) UnsafeCasts.unsafeCast(this));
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
