/*
 * Bridges the HTTP logging interceptor's logger callback to the app's Logger by passing each
 * message to its info method. It also exposes a function reference, so adapters compare by their
 * delegate.
 */
package app.core;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LogAdapter implements HttpLoggingInterceptor.Logger, FunctionAdapter {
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
      // Describes a bound reference to the logger's i(String, Object...) method. equals and
      // hashCode rely only on this reference, so two adapters over the same logger match.
      return new FunctionReferenceImpl(1, this.logger, Logger.class, "i", "i(Ljava/lang/String;[Ljava/lang/Object;)V", 0);
   }

   @Override
   public final boolean equals(Object other) {
      // Equal to any Logger that is also a FunctionAdapter with an equal delegate. Two adapters
      // built from delegates that compare equal therefore match.
      if (other instanceof HttpLoggingInterceptor.Logger && other instanceof FunctionAdapter) {
         return Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Consistent with equals, since both use the delegate.
      return this.getFunctionDelegate().hashCode();
   }
}
