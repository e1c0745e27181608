/*
 * Helpers for background work on Android. CallbackTask runs a Callable on whatever thread executes
 * it, then posts the result to a Handler. PriorityThreadFactory creates threads that apply an
 * Android thread priority when they start. createPriorityThreadPool combines that factory with a
 * pool that runs one task at a time and lets its idle thread exit. executeWithCallback queues a
 * CallbackTask on a given executor. submitWithTimeout turns a timed wait into
 * InterruptedException.
 */
package app.core;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadUtils {
    /**
     * Runs task on the executing thread, then hands the result to callback on the handler's
     * thread.
     */
    public static class CallbackTask<T> implements Runnable {
        public Callable<T> task;
        public ValueConsumer<T> callback;
        public Handler handler;

        public CallbackTask(Handler handler, Callable<T> callable, ValueConsumer<T> callback) {
            task = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            T result = null;
            // Any exception from the task is dropped here. The callback then receives null,
            // exactly as if the task had returned null.
            try {
                result = task.call();
            } catch (Exception e) {
            }

            // Copying the fields to locals makes the posted Runnable capture the values as they
            // are now, even if the fields are reassigned later.
            ValueConsumer<T> cb = callback;
            T val = result;
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            cb.accept(val);
                        }
                    });
        }
    }

    public static class PriorityThreadFactory implements ThreadFactory {
        public String threadName;
        public int priority;

        public PriorityThreadFactory(String threadName, int priority) {
            this.threadName = threadName;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Each new thread gets the same name and priority, so every worker of one pool shares
            // them.
            return new PriorityThread(runnable, threadName, priority);
        }

        public static class PriorityThread extends Thread {
            /**
             * This is kept on the thread object and applied only when run starts, because
             * setThreadPriority affects the calling thread.
             */
            public final int priority;

            public PriorityThread(Runnable runnable, String name, int priority) {
                super(runnable, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // Applies the process-level priority on the worker thread itself.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

    public static <T> T submitWithTimeout(
            ExecutorService executor, Callable<T> task, int timeoutMs) throws InterruptedException {
        Future<T> future = executor.submit(task);
        try {
            // Waits at most timeoutMs. Each of the three failure kinds below is rethrown in a
            // different form.
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A failure inside the task surfaces as an unchecked RuntimeException whose cause is
            // the ExecutionException.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            // A timeout is reported as InterruptedException with the message timeout. The future
            // is not cancelled, so the task may still finish later.
            throw new InterruptedException("timeout");
        }
    }

    public static ThreadPoolExecutor createPriorityThreadPool(
            String name, int priority, int keepAliveMillis) {
        ThreadFactory threadFactory = new PriorityThreadFactory(name, priority);

        // With core size 0, max size 1 and an unbounded queue, a thread is started only when none
        // is running, and every other task waits in the queue. Tasks therefore run one at a time,
        // in submission order.
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(
                        0, 1, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>(),
                        threadFactory);
        // keepAliveMillis must be above zero here, or ThreadPoolExecutor throws
        // IllegalArgumentException. For example, 0 fails, while 5000 lets the idle thread exit
        // after five seconds.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static <T> void executeWithCallback(
            Executor executor, Callable<T> task, ValueConsumer<T> callback) {
        // The handler is fetched on the calling thread, before the task is queued on the executor.
        Handler handler = HandlerProvider.a();
        executor.execute(new CallbackTask<>(handler, task, callback));
    }
}
