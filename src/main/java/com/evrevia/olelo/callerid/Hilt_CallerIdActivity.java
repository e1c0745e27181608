/*
 * Injects dependencies into the caller ID activity once its context is available. The constructor
 * registers a context-available listener that calls inject(). The injected flag turns any later
 * call into a no-op, so injectActivity runs at most once per instance. The runtime object must be
 * a CallerIdActivity for the cast in inject() to pass.
 */
package com.evrevia.olelo.callerid;

import android.content.Context;

import app.core.CallerIdInjector;

import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import org.linphone.activities.MainActivity;

public abstract class Hilt_CallerIdActivity extends MainActivity {
   public boolean injected = false;

   public Hilt_CallerIdActivity() {
      this.registerInjector();
   }

   public final void registerInjector() {
      this.addOnContextAvailableListener(new OnContextAvailableListener() {
         @Override
         public void onContextAvailable(Context context) {
            Hilt_CallerIdActivity.this.inject();
         }
      });
   }

   @Override
   public void inject() {
      if (!this.injected) {
         this.injected = true;
         CallerIdInjector injector = (CallerIdInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
         CallerIdActivity activity = (CallerIdActivity) UnsafeCasts.unsafeCast(this);
         injector.injectActivity(activity);
      }
   }
}
