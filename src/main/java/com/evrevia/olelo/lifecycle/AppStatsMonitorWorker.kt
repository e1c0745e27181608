/*
 * A WorkManager coroutine worker that runs AppStatsTracker.trackStats on a fixed schedule; the
 * companion builds the periodic request, which a caller must enqueue.
 */
package com.evrevia.olelo.lifecycle

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import com.evrevia.olelo.appconfig.AppStatsTracker
import java.util.concurrent.TimeUnit
import timber.log.Timber

class AppStatsMonitorWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val appStatsTracker: AppStatsTracker,
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Always reports success once trackStats returns; an exception from trackStats is not caught
     * here.
     */
    override suspend fun doWork(): Result {
        Timber.i("[worker] running app-stats stats worker")
        appStatsTracker.trackStats()
        return Result.success()
    }

    companion object {
        /**
         * Repeats every 20 minutes with no constraints set on the request.
         */
        fun buildWorkRequest(): PeriodicWorkRequest {
            return PeriodicWorkRequestBuilder<AppStatsMonitorWorker>(20, TimeUnit.MINUTES)
                .build()
        }
    }

}
