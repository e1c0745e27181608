/*
 * A WorkManager coroutine worker that logs memory statistics through MemoryMonitor on each run.
 * The companion builds the periodic request that schedules it every 20 minutes.
 */
package com.evrevia.olelo.lifecycle;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.core.Logger;
import app.core.MemoryMonitor;
import kotlin.coroutines.Continuation;

public final class MemoryMonitorWorker extends CoroutineWorker {

    public static final Companion companion = new Companion();
    public final MemoryMonitor memoryTracker;

    public static final class Companion {
        public Companion() {
        }

        /**
         * A 20-minute period is above WorkManager's 15-minute minimum for periodic work, so it is
         * used as given.
         */
        public final PeriodicWorkRequest createWorkRequest() {
            return new PeriodicWorkRequest.Builder(MemoryMonitorWorker.class, 20, TimeUnit.MINUTES).build();
        }
    }

    /**
     * The extra MemoryMonitor parameter means WorkManager's default reflective factory cannot
     * build this worker. A WorkerFactory that supplies the monitor is required.
     */
    public MemoryMonitorWorker(Context context, WorkerParameters workerParameters, MemoryMonitor memoryTracker) {
        super(context, workerParameters);
        this.memoryTracker = memoryTracker;
    }

    @Override
    public Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
        Logger.Companion.logInfo("[worker] running memory stats worker");
        this.memoryTracker.logStats();
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }
}
