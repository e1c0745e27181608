/*
 * Coroutine event-loop base bound to a thread given at construction, which getThread returns
 * unchanged.
 */
package app.core;

import kotlinx.coroutines.EventLoopImplBase;

public final class ThreadWrapper extends EventLoopImplBase {

    public final Thread thread;

    public ThreadWrapper(Thread thread) {
        this.thread = thread;
    }

    @Override
    public Thread getThread() {
        return thread;
    }
    
}
