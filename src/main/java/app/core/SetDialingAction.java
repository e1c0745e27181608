package app.core;

/**
 * Stateless action for withConnection that marks the telecom connection dialing. Unlike active and
 * hold, it logs nothing.
 */
public final class SetDialingAction extends LambdaBase implements SuspendPredicate {
   public static final SetDialingAction INSTANCE = new SetDialingAction();

   public SetDialingAction() {
      super(2);
   }

   public final void execute(TelecomConnection connection, String callId) {
      Intrinsics.checkNotNullParameter(connection, "connection");
      connection.setDialing();
   }

   @Override
   public Object invoke(Object connection, Object callId) {
      this.execute((TelecomConnection)connection, (String)callId);
      return UnitValue.INSTANCE;
   }
}
