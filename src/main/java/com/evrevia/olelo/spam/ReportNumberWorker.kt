/*
 * Reports a phone number to the server as spam or not spam, as background work. createRequest
 * packs the number and flag into the work input and requires a connected network. doWork later
 * reads them back, maps the flag to the "Blacklist" or "Whitelist" label the API call takes, and
 * succeeds only on a successful response.
 */
package com.evrevia.olelo.spam

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import common.ApiFactory
import app.core.Logger

class ReportNumberWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val apiFactory: ApiFactory,
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Built on first use inside doWork, not when WorkManager constructs the worker.
     */
    private val apiService by lazy { apiFactory.create() }

    override suspend fun doWork(): Result {
        Logger.i("[worker] running report-number worker")
        return try {
            val inputMap = inputData.keyValueMap
            // A missing or wrongly typed value makes these casts throw, and the catch below turns
            // that into failure.
            val numberLookup = inputMap[NUMBER_DATA_KEY] as String
            val isSpam = inputMap[IS_SPAM_DATA_KEY] as Boolean
            val api = apiService.reportNumber(numberLookup, if(isSpam) "Blacklist" else "Whitelist")
            if (!api.isSuccessful()) {
                Logger.w("[worker] report-number ($numberLookup) worker failed. response: $api")
                // This returns failure, not retry, so WorkManager does not run this request again.
                return Result.failure()
            }
            Logger.i("[worker] report-number ($numberLookup) worker executed successfully")
            Result.success()
        } catch (e: Throwable) {
            Logger.w(e, "[worker] report-number failed")
            return Result.failure()
        }
    }

    companion object {
        fun createRequest(number: String, isSpam: Boolean): OneTimeWorkRequest {
            val data = Data.Builder()
                .putAll(
                    mapOf(
                        NUMBER_DATA_KEY to number,
                        IS_SPAM_DATA_KEY to isSpam,
                    )
                )
                .build()
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            return OneTimeWorkRequestBuilder<ReportNumberWorker>()
                .setInputData(data)
                .setConstraints(constraints)
                .build()
        }

        private const val NUMBER_DATA_KEY = "number"
        private const val IS_SPAM_DATA_KEY = "is_spam"
    }
}
