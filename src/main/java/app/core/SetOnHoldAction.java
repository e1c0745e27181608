/*
 * Shared stateless two-argument function that logs the call-id with the connection's current
 * telecom state and then puts the connection on hold; TelecomCallController uses INSTANCE for the
 * paused states.
 */
package app.core;

import android.telecom.Connection;

import com.evrevia.olelo.telecom.connection.OleloTelecomConnection;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SetOnHoldAction extends Lambda implements Function2 {
   public static final SetOnHoldAction INSTANCE = new SetOnHoldAction();

   public SetOnHoldAction() {
      super(2);
   }

   public final void execute(OleloTelecomConnection connection, String callId) {
      Intrinsics.checkNotNullParameter(connection, "connection");
      Logger.INSTANCE.info("[android-call-control] Setting connection of call [" + callId + "] as on hold, currently in " + Connection.stateToString(connection.getState()));
      connection.setOnHold();
   }

   @Override
   public Object invoke(Object connection, Object callId) {
      this.execute((OleloTelecomConnection)connection, (String)callId);
      return Unit.INSTANCE;
   }
}
