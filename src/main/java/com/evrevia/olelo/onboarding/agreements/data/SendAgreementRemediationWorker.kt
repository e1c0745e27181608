/*
 * A worker sends acceptance of one agreement type and version to the remediation service, only
 * when a network connection is available. The type and version travel in the request's input data.
 * createWorkRequest writes them under the keys "type" and "version", and doWork reads the same
 * keys back, so the two must stay in step. A failed response or a thrown error retries with
 * exponential backoff starting at 30 seconds, and from the fifth retry on the worker fails.
 * uniqueWorkName builds a prefixed name for enqueuing this work as unique per tag.
 */
package com.evrevia.olelo.onboarding.agreements.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import com.evrevia.olelo.api.ApiResult
import app.core.Logger
import java.util.concurrent.TimeUnit

class SendAgreementRemediationWorker(
  appContext: Context,
  workerParams: WorkerParameters,
  private val agreementsRemediationService: AgreementRemediationService,
) : CoroutineWorker(appContext, workerParams) {

  override suspend fun doWork(): Result {
    // runAttemptCount starts at 0, which allows five real attempts before failure.
    if (runAttemptCount >= 5) {
      Logger.w("[worker] max retries reached for send-agreement-signature worker")
      return Result.failure()
    }

    Logger.i("[worker] running send-agreement-signature worker")

    try {
      val data = inputData.keyValueMap
      // A missing key or a value of another type makes this cast throw. The catch below turns that
      // into a retry, so bad input uses up every attempt before failing.
      val type = data["type"] as String
      // The version is stored as an Int by createWorkRequest, so this cast matches what was put
      // in.
      val version = data["version"] as Int

      val response = agreementsRemediationService.acceptAgreement(type, version)
      if (response !is ApiResult.Success) {
        Logger.w("[worker] send-agreement-signature ($type) worker failed. response: $response")
        return Result.retry()
      }

      Logger.i("[worker] send-agreement-signature ($type) worker executed successfully")
    } catch (e: Throwable) {
      Logger.w(e, "[worker] send-agreement-signature failed")
      return Result.retry()
    }
    return Result.success()
  }

  companion object {
    fun createWorkRequest(type: String, version: Int): OneTimeWorkRequest {
      // putAll keeps each value's own type, with type stored as a String and version as an Int.
      val data = Data.Builder().putAll(mapOf("type" to type, "version" to version)).build()
      // Backoff from 30 seconds gives waits of about 30, 60, 120 and 240 seconds.
      return OneTimeWorkRequestBuilder<SendAgreementRemediationWorker>()
        .setInputData(data)
        .setConstraints(
          Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        )
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
        .build()
    }

    /**
     * The prefix keeps these names apart from other unique work.
     */
    fun uniqueWorkName(tag: String): String {
      return "send-agreement-signature-$tag"
    }
  }
}
