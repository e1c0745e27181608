/*
 * Performs the same one-time injection for OleloCallForwardingActivity. A listener added in the
 * constructor calls inject() when the context becomes available, and the injected flag stops
 * repeat runs. The generated component, cast to CallForwardingVisitor, receives the activity
 * through visit().
 */
package com.evrevia.olelo.callforwarding;

import android.content.Context;

import app.core.CallForwardingVisitor;

import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import org.linphone.activities.MainActivity;

public abstract class CallForwardingBaseActivity extends MainActivity {
   public boolean injected = false;

   public CallForwardingBaseActivity() {
      this.registerInjector();
   }

   private void registerInjector() {
      this.addOnContextAvailableListener(new OnContextAvailableListener() {
         @Override
         public void onContextAvailable(Context context) {
            CallForwardingBaseActivity.this.inject();
         }
      });
   }

   @Override
   public void inject() {
      if (!this.injected) {
         this.injected = true;
         CallForwardingVisitor visitor = (CallForwardingVisitor) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent();
         // Only an OleloCallForwardingActivity instance passes this cast, so every subclass must
         // be one.
         OleloCallForwardingActivity activity = (OleloCallForwardingActivity) UnsafeCasts.unsafeCast(this);
         visitor.visit(activity);
      }
   }
}
