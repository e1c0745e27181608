/*
 * Handles A3L registration and message intents delivered by the broadcast receiver and passes them
 * to the injected PushNotificationHandler. onStartCommand matches the intent action: a
 * registration hands the token in the deviceId extra to onNewToken, and a message is rebuilt as a
 * RemoteMessage for onMessageReceived. Other actions and null intents are only logged.
 */
package com.evrevia.olelo.notifications;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.IBinder;

import com.amazon.A3L.messaging.RemoteMessage;

import javax.inject.Inject;

import android.app.Service;

import app.core.Logger;
import app.core.PushNotificationHandler;
import dagger.hilt.android.AndroidEntryPoint;
import kotlin.jvm.internal.Intrinsics;

@AndroidEntryPoint(Service.class)
public final class OleloA3LMessagingService extends Hilt_OleloA3LMessagingService {
   @Inject
   public PushNotificationHandler pushMessagingManager;

   public final PushNotificationHandler getPushMessagingManager() {
      PushNotificationHandler manager = this.pushMessagingManager;
      if (manager != null) {
    	  return manager;
      }
      // Throws UninitializedPropertyAccessException when injection has not run; the return is
      // never reached.
      Intrinsics.throwUninitializedPropertyAccessException("pushMessagingManager");
      return null;
   }

   @Override
   public IBinder onBind(Intent intent) {
      Logger.Companion.info("[Push Notification] A3LService onBind");
      // Binding is not supported; the service only works through startService.
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      Logger.Companion.info("[Push Notification] A3LService onCreate");
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Logger.Companion.info("[Push Notification] A3LService onDestroy");
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      Logger.Companion.info("[Push Notification] A3LService onHandleWork");
      if (Intrinsics.areEqual("com.amazon.A3L.messaging.intent.REGISTRATION", intent != null ? intent.getAction() : null)) {
         Logger.Companion.info("[Push Notification] A3LService onNewToken");
         BaseBundle extras = intent.getExtras();
         // A registration intent without extras throws here; a missing deviceId key still passes a
         // null token on.
         Intrinsics.checkNotNull(extras);
         String token = extras.getString("deviceId");
         this.getPushMessagingManager().onNewToken(this, token);
      } else if (Intrinsics.areEqual("com.amazon.A3L.messaging.intent.MESSAGE", intent != null ? intent.getAction() : null)) {
         Logger.Companion.info("[Push Notification] A3LService onMessageReceived");
         RemoteMessage remoteMessage = RemoteMessage.createRemoteMessage(intent);
         this.getPushMessagingManager().onMessageReceived(this, remoteMessage);
      }

      // Returns 0, the value of Service.START_STICKY_COMPATIBILITY.
      return 0;
   }
}
