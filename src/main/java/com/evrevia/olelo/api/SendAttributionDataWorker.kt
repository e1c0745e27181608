/*
 * Sends conversion data to the attribution backend as a WorkManager job. The companion builds a
 * one-off request that stores the conversion map as input data and requires a network connection.
 * When the job runs, doWork reads that map back, turns it into a request body and posts it through
 * an API built from the injected factory.
 */
package com.evrevia.olelo.api

import android.content.Context
import androidx.work.Data
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import app.core.AttributionApi
import app.core.ApiServiceFactory
import app.core.Logger
import com.evrevia.olelo.api.model.AddAttributionRequest

class SendAttributionDataWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val apiFactory: ApiServiceFactory
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Built on first use inside doWork, not when the worker is constructed.
     */
    val api: AttributionApi by lazy { apiFactory.createAttributionApi() }

    override suspend fun doWork(): Result {
        Logger.info("[worker] running send-attribution-data worker")

        return runCatching {
            // Holds the map that createWorkRequest stored with Data.Builder.putAll.
            val conversionData = inputData.keyValueMap
            val payload = AddAttributionRequest.fromAFAttributes(conversionData)
            val response = api.addAttribution(payload)

            if (response.isSuccessful) {
                Logger.info("[worker] send-attribution-data worker executed successfully")
            } else {
                Logger.error("[worker] send-attribution-data worker failed. response: $response")
            }

            // Reached for both successful and unsuccessful responses; an unsuccessful one is only
            // logged.
            Result.success()
        }.getOrElse {
            // Any exception from mapping or the call ends here, so WorkManager does not retry.
            Result.failure()
        }
    }

    companion object {
        // One-off request carrying the conversion data; runs only with a network connection.
        fun createWorkRequest(conversionData: Map<String, Any?>): OneTimeWorkRequest =
            OneTimeWorkRequest
                .Builder(SendAttributionDataWorker::class.java)
                .setInputData(
                    Data.Builder().putAll(conversionData).build()
                ).setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                ).build()
    }
}
