package com.evrevia.olelo.callforwarding;

import android.content.Context;

import app.core.CallForwardingVisitor;

import app.core.e13;
import app.core.je1;
import app.core.uy4;

import org.linphone.activities.MainActivity;

public abstract class CallForwardingBaseActivity extends MainActivity {
   /**
    * Set before injecting, so repeated calls from the listener or a subclass do nothing.
    */
   public boolean injected = false;

   public CallForwardingBaseActivity() {
      this.registerInjector();
   }

   private void registerInjector() {
      this.addOnContextAvailableListener(new e13() {
         @Override
         public void a(Context context) {
            CallForwardingBaseActivity.this.inject();
         }
      });
   }

   @Override
   public void inject() {
      if (!this.injected) {
         this.injected = true;
         CallForwardingVisitor visitor = (CallForwardingVisitor) ((je1) uy4.a(this)).k();
         // The casts throw ClassCastException unless the objects have the expected types.
         OleloCallForwardingActivity activity = (OleloCallForwardingActivity) uy4.a(this);
         visitor.visit(activity);
      }
   }
}
