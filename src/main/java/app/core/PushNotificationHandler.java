/*
 * Receives push tokens and messages and hands them on to registration and message handling. start
 * picks a provider for the context: with Firebase it requests the current token, otherwise it
 * initialises the other provider's messaging. Either way, the token flows into onNewToken and then
 * to registration. Each incoming message is logged and passed through handleRemoteMessage, which
 * records analytics and ensures the core is registered before dispatching; the badge is then
 * refreshed. Failures there are logged and reported to Crashlytics instead of being thrown.
 */
package app.core;

import android.content.Context;

import com.amazon.A3L.messaging.RemoteMessage;
import com.evrevia.olelo.AppBadge;
import com.evrevia.olelo.notifications.PushTokenProvider;
import com.evrevia.olelo.notifications.RemoteMessageHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@Singleton
public final class PushNotificationHandler {
   public final AppBadge appBadge;
   public final PushRegistrationUtils pushRegistrationUtils;
   public final RemoteMessageHandler messageHandler;

   @Inject
   public PushNotificationHandler(AppBadge appBadge, PushRegistrationUtils pushRegistrationUtils, RemoteMessageHandler messageHandler) {
      Intrinsics.checkNotNullParameter(appBadge, "appBadge");
      Intrinsics.checkNotNullParameter(pushRegistrationUtils, "pushRegistrationUtils");
      Intrinsics.checkNotNullParameter(messageHandler, "messageHandler");
      this.appBadge = appBadge;
      this.pushRegistrationUtils = pushRegistrationUtils;
      this.messageHandler = messageHandler;
   }

   public final void onNewToken(Context context, String token) {
      Intrinsics.checkNotNullParameter(context, "context");
      Logger.INSTANCE.info("[Push Notification] Received new token " + token);
      // The token is logged even when null, but only a non-null token is registered.
      if (token != null) {
         this.pushRegistrationUtils.register(context, token);
      }
   }

   public final void onMessageReceived(Context context, RemoteMessage message) {
      Intrinsics.checkNotNullParameter(context, "context");
      Logger logger = Logger.INSTANCE;
      // The message may be null here, and data is read only for logging.
      Map data = message != null ? message.getData() : null;

      logger.info("[Push Notification] Pre-Received remote message " + message + ", data: " + data);
      this.logMessageDetails(message);

      try {
         // A null message fails this check and ends in the catch below, so it is logged and
         // reported instead of thrown, and the badge is not updated.
         Intrinsics.checkNotNull(message);
         this.handleRemoteMessage(message);
         // Runs only after handling succeeds.
         this.appBadge.updateBadge();
      } catch (Throwable error) {
         Logger.INSTANCE.error(error, "Something went wrong while processing push notification");
         // Catching Throwable also covers errors, so nothing from handling escapes to the caller.
         FirebaseCrashlytics.getInstance().recordException(error);
      }

   }

   public final boolean hasPushProvider(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // True when any provider is found for the context. A null result means none was found.
      return PushProvider.Companion.getProvider(context) != null;
   }

   public final void logMessageDetails(RemoteMessage message) {
      if (message != null) {
         // Keys and values are zipped in order into one map for a single log line. zip stops at
         // the shorter array, so the two arrays must stay the same length and order.
         String[] keys = new String[]{"Northwind Sent Time", "TTL", "Original Priority", "Delivered Priority"};
         Object[] values = new Object[]{RemoteMessageParser.getSentTime(message), message.getTtl(), message.getOriginalPriority(), message.getPriority()};
         Logger.INSTANCE.info("[Push Notification] " + MapsKt.toMap(CollectionsKt.zip(ArraysKt.asList(keys), ArraysKt.asList(values))));
      }

   }

   public final void handleRemoteMessage(RemoteMessage message) {
      Logger logger = Logger.INSTANCE;
      Map data = message.getData();
      logger.info("[Push Notification] Received remote message " + message + ", data: " + data);
      // The timestamp and the "already on"/"off" status are captured before ensureRegistered runs,
      // so they describe the state on arrival.
      Date receivedAt = new Date();
      String lcStatus = o.LinphoneContext.isAvailable() ? "already on" : "off";
      AnalyticsTracker.INSTANCE.logNotificationReceived(message, lcStatus, receivedAt, null, null);
      logger.info("[Push Notification] Notifying Linphone Core - Ensuring core is registered");
      // Registration is ensured before the message handler runs.
      CoreWrapper.INSTANCE.ensureRegistered();
      this.messageHandler.handle(message);
   }

   public final void start(final Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Logger logger = Logger.INSTANCE;
      logger.info("[Push Notification] Starting Push Messaging Manager");
      // Any provider other than Firebase, including none, takes the else branch.
      if (PushProvider.Companion.getProvider(context) == PushProvider.FIREBASE) {
         logger.info("[Push Notification] Starting Firebase");
         // Adapts the token callback to a Kotlin function. The generic invoke casts its argument
         // to String and returns Unit.
         final class FirebaseTokenCallback extends Lambda implements Function1 {
            public FirebaseTokenCallback() {
               super(1);
            }

            @Override
            public Object invoke(Object value) {
               this.invoke((String)value);
               return Unit.INSTANCE;
            }

            public final void invoke(String token) {
               Intrinsics.checkNotNullParameter(token, "token");
               PushNotificationHandler.this.onNewToken(context, token);
            }
         }

         // The callback runs only when the token request succeeds.
         FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new FirebaseTokenCallback()::invoke);
      } else {
         logger.info("[Push Notification] Starting A3L");
         final class A3lTokenCallback extends Lambda implements Function1 {
            public A3lTokenCallback() {
               super(1);
            }

            @Override
            public Object invoke(Object value) {
               this.invoke((String)value);
               return Unit.INSTANCE;
            }

            public final void invoke(String token) {
               Intrinsics.checkNotNullParameter(token, "token");
               PushNotificationHandler.this.onNewToken(context, token);
            }
         }

         // The other provider delivers tokens through this callback, which forwards them to
         // onNewToken with the same context.
         PushTokenProvider.INSTANCE.initMessaging(context, new A3lTokenCallback());
      }

   }
}
