package app.core;

/**
 * Stateless action for withConnection that marks the telecom connection ringing. Unlike active and
 * hold, it logs nothing.
 */
public final class SetRingingAction extends LambdaBase implements SuspendPredicate {
   public static final SetRingingAction INSTANCE = new SetRingingAction();

   public SetRingingAction() {
      super(2);
   }

   public final void execute(TelecomConnection connection, String callId) {
      Intrinsics.checkNotNullParameter(connection, "connection");
      connection.setRinging();
   }

   @Override
   public Object invoke(Object connection, Object callId) {
      this.execute((TelecomConnection)connection, (String)callId);
      return UnitValue.INSTANCE;
   }
}
