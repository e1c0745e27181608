/*
 * Shared stateless two-argument function that logs the call-id with the connection's current
 * telecom state and then marks the connection active; TelecomCallController passes INSTANCE to
 * withConnection.
 */
package app.core;

import android.telecom.Connection;

import com.evrevia.olelo.telecom.connection.OleloTelecomConnection;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SetActiveAction extends Lambda implements Function2 {
   public static final SetActiveAction INSTANCE = new SetActiveAction();

   public SetActiveAction() {
      super(2);
   }

   public final void execute(OleloTelecomConnection connection, String callId) {
      Intrinsics.checkNotNullParameter(connection, "connection");
      Logger.INSTANCE.info("[android-call-control] Setting connection of call [" + callId + "] to active, currently in " + Connection.stateToString(connection.getState()));
      connection.setActive();
   }

   @Override
   public Object invoke(Object connection, Object callId) {
      this.execute((OleloTelecomConnection)connection, (String)callId);
      return Unit.INSTANCE;
   }
}
