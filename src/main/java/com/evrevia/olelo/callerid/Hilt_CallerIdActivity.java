package com.evrevia.olelo.callerid;

import android.content.Context;

import app.core.CallerIdInjector;

import app.core.e13;
import app.core.je1;
import app.core.uy4;

import org.linphone.activities.MainActivity;

public abstract class Hilt_CallerIdActivity extends MainActivity {
   /**
    * Guards inject() so the injector runs once, even if both the listener and a subclass call it.
    */
   public boolean injected = false;

   public Hilt_CallerIdActivity() {
      // Registered from the constructor so injection happens as soon as a context is available.
      this.registerInjector();
   }

   public final void registerInjector() {
      this.addOnContextAvailableListener(new e13() {
         @Override
         public void a(Context context) {
            Hilt_CallerIdActivity.this.inject();
         }
      });
   }

   @Override
   public void inject() {
      if (!this.injected) {
         this.injected = true;
         CallerIdInjector injector = (CallerIdInjector) ((je1) uy4.a(this)).k();
         CallerIdActivity activity = (CallerIdActivity) uy4.a(this);
         injector.injectActivity(activity);
      }
   }
}
