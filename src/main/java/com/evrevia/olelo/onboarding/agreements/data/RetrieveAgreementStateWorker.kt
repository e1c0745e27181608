/*
 * A CoroutineWorker asks the remediation service for the agreement types and then fetches the
 * state of each type in turn, only when a network connection is available. Any non-success
 * response or thrown error makes WorkManager retry the whole run with exponential backoff starting
 * at one minute. Types already fetched in a failed run are fetched again on the next attempt. From
 * the fifth retry on, the worker fails without calling the service.
 */
package com.evrevia.olelo.onboarding.agreements.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import com.evrevia.olelo.api.ApiResult
import app.core.Logger
import java.util.concurrent.TimeUnit

class RetrieveAgreementStateWorker(
  appContext: Context,
  workerParams: WorkerParameters,
  private val service: AgreementRemediationService,
) : CoroutineWorker(appContext, workerParams) {

  override suspend fun doWork(): Result {
    // runAttemptCount starts at 0, so attempts 0 through 4 run and the sixth start returns failure
    // at once.
    if (runAttemptCount >= 5) {
      Logger.w("[worker] max retries reached for retrieve-agreement-state worker")
      return Result.failure()
    }

    Logger.i("[worker] running retrieve-agreement-state worker")

    try {
      val types = service.getAgreementTypes()

      for (type in types) {
        val response = service.retrieveStateByType(type)
        // The first failing type ends the run, so later types in the list are not requested until
        // the retry.
        if (response !is ApiResult.Success) {
          Logger.w(
            "[worker] retrieve-agreement-state ($type) worker failed. response: $response"
          )
          return Result.retry()
        }

        Logger.i(
          "[worker] retrieve-agreement-state ($type) worker executed successfully: ${response.value}"
        )
      }
    } catch (e: Throwable) {
      // An error thrown by either service call is retried the same way as a failed response.
      Logger.w(e, "[worker] retrieve-agreement-state failed")
      return Result.retry()
    }
    return Result.success()
  }

  companion object {
    fun createWorkRequest(): OneTimeWorkRequest {
      // With exponential backoff from 1 minute, retries wait about 1, 2, 4 and then 8 minutes.
      return OneTimeWorkRequestBuilder<RetrieveAgreementStateWorker>()
        .setConstraints(
          Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        )
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
        .build()
    }
  }
}
