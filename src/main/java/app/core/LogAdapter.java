package app.core;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class LogAdapter implements HttpLogger.Sink, FunctionAdapter {
   public final Logger logger;

   public LogAdapter(Logger logger) {
      this.logger = logger;
   }

   @Override
   public final void log(String message) {
      this.logger.info(message);
   }

   @Override
   public final Function<?> getFunctionDelegate() {
      return new f5(1, this.logger, Logger.class, "i", "i(Ljava/lang/String;[Ljava/lang/Object;)V", 0);
   }

   @Override
   public final boolean equals(Object other) {
      // Equal to any Sink that is also a FunctionAdapter with an equal delegate. Two adapters
      // built from delegates that compare equal therefore match.
      if (other instanceof HttpLogger.Sink && other instanceof FunctionAdapter) {
         return Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Uses the same delegate as equals so equal adapters hash alike.
      return this.getFunctionDelegate().hashCode();
   }
}
