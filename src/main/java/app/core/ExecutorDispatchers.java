/*
 * Supplies CoroutineDispatcher and CoroutineExecutorService views of plain executors. A
 * DispatchingExecutor that already holds a dispatcher hands that dispatcher back; any other
 * executor is wrapped in a new ExecutorAdapter.
 */
package app.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorDispatchers {

  public static final CoroutineDispatcher asDispatcher(Executor executor){

    CoroutineDispatcher f=null;
   DispatchingExecutor writer = executor instanceof DispatchingExecutor ? (DispatchingExecutor) executor : null;
    // When the executor is not a DispatchingExecutor, or its dispatcher field is null, the result
    // is a fresh adapter.
    return writer != null && ((f = writer.dispatcher) != null)
            ?  f
            : (CoroutineDispatcher) (new ExecutorAdapter(executor));
  }

  public static final CoroutineExecutorService asCoroutineExecutorService(ExecutorService service) {
    return new ExecutorAdapter(service);
  }


}
