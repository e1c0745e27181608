/*
 * Receives Firebase Cloud Messaging callbacks and passes them to the same PushNotificationHandler
 * type the A3L service uses. Messages are converted from the Firebase form into an A3L
 * RemoteMessage, while new tokens go through unchanged.
 */
package com.evrevia.olelo.notifications;

import android.content.Intent;

import com.amazon.A3L.messaging.FCM.FCMMessagingHelper;
import com.google.firebase.messaging.RemoteMessage;

import javax.inject.Inject;

import app.core.Logger;
import app.core.PushNotificationHandler;
import com.google.firebase.messaging.FirebaseMessagingService;
import dagger.hilt.android.AndroidEntryPoint;
import kotlin.jvm.internal.Intrinsics;

@AndroidEntryPoint(FirebaseMessagingService.class)
public final class OleloFirebaseMessagingService extends Hilt_OleloFirebaseMessagingService {
   @Inject
   public PushNotificationHandler pushMessagingManager;

   public final PushNotificationHandler getPushMessagingManager() {
      PushNotificationHandler manager = this.pushMessagingManager;
      if (manager != null) {
    	  return manager;
      }
      // Fails fast with UninitializedPropertyAccessException if the field was never injected.
      Intrinsics.throwUninitializedPropertyAccessException("pushMessagingManager");
      return null;
   }

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
      Intrinsics.checkNotNullParameter(remoteMessage, "remoteMessage");
      Logger.Companion.info("[Push Notification] FBService onMessageReceived");
      // FCMMessagingHelper turns the Firebase message into an Intent so A3L's createRemoteMessage
      // can build the type the handler accepts, the same way OleloA3LMessagingService builds it
      // from a broadcast intent.
      Intent intent = (new FCMMessagingHelper()).transformFCMMessageIntoIntent(remoteMessage);
      com.amazon.A3L.messaging.RemoteMessage a3lMessage = com.amazon.A3L.messaging.RemoteMessage.createRemoteMessage(intent);
      this.getPushMessagingManager().onMessageReceived(this, a3lMessage);
   }

   @Override
   public void onNewToken(String token) {
      Intrinsics.checkNotNullParameter(token, "token");
      Logger.Companion.info("[Push Notification] FBService onNewToken");
      this.getPushMessagingManager().onNewToken(this, token);
   }
}
