/*
 * Uploads the newest log archive as a gzip multipart part to an endpoint chosen when the work is
 * scheduled. buildUploadRequest packs the endpoint into the work input and requires a connected
 * network. doWork reads the endpoint back, flushes the log dump, picks the latest archive and
 * posts it. Every failed step logs the same analytics event and returns failure, so this one-time
 * work is not retried.
 */
package com.evrevia.olelo.api

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import common.Analytics
import common.LogApiFactory
import app.core.DeviceInfoDumper
import common.LogFiles
import app.core.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.IOException

class UploadLogsWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
    private val logApiFactory: LogApiFactory,
    private val logDump: DeviceInfoDumper
) : CoroutineWorker(appContext, workerParams) {

    companion object {

        /**
         * The "endpoint_url" key must match the one doWork reads, and the CONNECTED constraint
         * makes WorkManager hold the work until a network is available.
         */
        fun buildUploadRequest(endpoint: String): OneTimeWorkRequest {
            val inputData = Data.Builder()
                .putString("endpoint_url", endpoint)
                .build()

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            return OneTimeWorkRequestBuilder<UploadLogsWorker>()
                .setInputData(inputData)
                .setConstraints(constraints)
                .build()
        }
    }

    /**
     * The client is lazy, so it is created only when doWork reaches the upload and not for runs
     * that fail earlier.
     */
    private val logApiLazy = lazy { logApiFactory.create() }
    private val logApi by logApiLazy

    override suspend fun doWork(): Result {
        Logger.info("[worker] running upload-logs worker")

        val endpoint = inputData.getString("endpoint_url")
        if (endpoint.isNullOrBlank()) {
            Logger.warn("[worker] missing upload endpoint url")
            Analytics.logEvent("error_couldnt_send_logs")
            return Result.failure()
        }

        Logger.info("[worker] uploading to: $endpoint")
        // The flush runs before the archive is looked up.
        logDump.dump()

        val archive = LogFiles.latestArchive(appContext)
        if (archive == null) {
            Analytics.logEvent("error_couldnt_send_logs")
            return Result.failure()
        }

        val media = "application/gzip".toMediaType()
        val requestBody = archive.asRequestBody(media)
        // The file is sent in the form field "logs" under its own file name.
        val multipartBody = MultipartBody.Part.createFormData("logs", archive.name, requestBody)

        val response = try {
            logApi.upload(endpoint, multipartBody)
        } catch (e: IOException) {
            Logger.warn("[worker] upload failed: ${e.message}")
            Analytics.logEvent("error_couldnt_send_logs")
            return Result.failure()
        }

        // Any status outside 2xx ends the work as failed.
        if (response.isSuccessful) {
            return Result.success()
        } else {
            Analytics.logEvent("error_couldnt_send_logs")
            return Result.failure()
        }
    }
}
