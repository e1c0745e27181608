/*
 * Sends one call rating to the backend from WorkManager. createRequest packs the call id, rating
 * and timestamp into the worker's input Data and requires a network connection. doWork reads those
 * same keys back, builds a CallRating and submits it through the API client. Any unsuccessful
 * response or thrown error ends the work with Result.failure(), so WorkManager does not retry it.
 */
package com.evrevia.olelo.callhistory

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.evrevia.olelo.api.model.CallRating
import app.core.Logger
import app.core.OleloApiFactory

class SetCallRatingWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val oleloApiFactory: OleloApiFactory,
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Built on first access in doWork, so the factory is not called until the work actually runs.
     */
    private val api by lazy { oleloApiFactory.create() }
    override suspend fun doWork(): Result {
        Logger.i("[worker] running set-call-rating worker")

        return try {
            val inputMap = inputData.keyValueMap
            // The keys and types must match what createRequest wrote; a missing or differently
            // typed value makes a cast throw, which the catch below turns into failure.
            val callId = inputMap["call-id"] as String
            val rating = CallRating(
                callId,
                (inputMap["rating"] as Double).toFloat(),
                inputMap["timestamp"] as Long,
            )

            val result = api.submitCallRating(rating)

            // A non-success response returns failure instead of retry, so this rating is not
            // submitted again by this request.
            if (!result.isSuccessful) {
                Logger.w("[worker] set-call-rating ($callId) worker failed. response: $result")
                return Result.failure()
            }

            Logger.i("[worker] set-call-rating ($callId) worker executed successfully")
            Result.success()
        } catch (e: Throwable) {
            Logger.w(e, "[worker] set-call-rating failed")
            Result.failure()
        }
    }

    companion object {
        fun createRequest(
            callId: String,
            rating: Double,
            timestamp: Long,
        ): OneTimeWorkRequest {
            // Data keeps the Double and Long as boxed values, which is why the casts in doWork to
            // Double and Long succeed.
            val input = Data.Builder()
                .putAll(
                    mapOf(
                        "call-id" to callId,
                        "rating" to rating,
                        "timestamp" to timestamp,
                    ),
                )
                .build()

            // With CONNECTED, WorkManager holds the request until some network is available before
            // calling doWork.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            return OneTimeWorkRequest.Builder(SetCallRatingWorker::class.java)
                .setInputData(input)
                .setConstraints(constraints)
                .build()
        }
    }
}
