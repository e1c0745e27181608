/*
 * Shared stateless two-argument function that marks a telecom connection as dialing;
 * TelecomCallController passes INSTANCE to withConnection, and invoke casts both arguments and
 * returns Unit.
 */
package app.core;

import com.evrevia.olelo.telecom.connection.OleloTelecomConnection;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SetDialingAction extends Lambda implements Function2 {
   public static final SetDialingAction INSTANCE = new SetDialingAction();

   public SetDialingAction() {
      super(2);
   }

   public final void execute(OleloTelecomConnection connection, String callId) {
      Intrinsics.checkNotNullParameter(connection, "connection");
      connection.setDialing();
   }

   @Override
   public Object invoke(Object connection, Object callId) {
      this.execute((OleloTelecomConnection)connection, (String)callId);
      return Unit.INSTANCE;
   }
}
