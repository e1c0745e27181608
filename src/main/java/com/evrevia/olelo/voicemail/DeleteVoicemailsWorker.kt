/*
 * Deletes voicemails by id in the background. buildRequest packs the ids into the input Data under
 * one key and requires a connected network. doWork reads that array and deletes each id in order
 * through the API, removing it from the cache only when the server call succeeds. Failures for a
 * single id are logged and swallowed, so the worker still reports success. Only an exception
 * thrown outside deleteVoicemail leads to failure.
 */
package com.evrevia.olelo.voicemail

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import o.AzureApiFactory
import app.core.Logger
import o.VoicemailCache

/**
 * Voicemail worker for deleting one or more voicemails
 */
class DeleteVoicemailsWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
    private val azureApiFactory: AzureApiFactory,
    private val cacheService: VoicemailCache
) : CoroutineWorker(appContext, workerParams) {

    /**
     * The API is created on first use and only once per worker. A missing or empty id list never
     * creates it.
     */
    private val api by lazy {
        azureApiFactory.create()
    }

    override suspend fun doWork(): Result {
        Logger.i("[worker] running delete-voicemails-worker worker")
        return try {
            // If the key is absent the array is null, the loop is skipped, and the result is
            // success.
            inputData.getStringArray(KEY_VOICEMAIL_ID_LIST)?.forEach { id ->
                deleteVoicemail(id)
            }
            Result.success()
        } catch (t: Throwable) {
            Logger.e(t, "[worker] something went wrong while deleting voicemails")
            // A failure result is final in WorkManager, so this request is not retried.
            Result.failure()
        }
    }

    private suspend fun deleteVoicemail(id: String) {
        // An exception here is caught and logged, so one bad id does not stop the remaining
        // deletes.
        return try {
            val result = api.deleteVoicemail(id)
            if (result.isSuccessful()) {
                Logger.i("[worker] voicemail [$id] deleted successfully")

                // remove voicemail from cache on successful delete
                cacheService.removeVoicemail(id)
            } else {
                val message = "[worker] something went wrong while trying to delete voicemail $id"
                Logger.e(message)
            }
        } catch (t: Throwable) {
            Logger.e(t, "[worker] something went wrong while deleting voicemail $id")
        }
    }

    companion object RequestBuilder {
        /**
         * buildRequest writes this key and doWork reads it, so the two must stay in sync.
         */
        private const val KEY_VOICEMAIL_ID_LIST = "voicemail_ids"

        /**
         * build a request for the deletion of one or more voicemails
         */
        fun buildRequest(ids: List<String>): OneTimeWorkRequest {

            // WorkManager caps the size of Data, so a very long id list can make build throw.
            val data = Data.Builder()
                .putStringArray(KEY_VOICEMAIL_ID_LIST, ids.toTypedArray())
                .build()
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            return OneTimeWorkRequestBuilder<DeleteVoicemailsWorker>()
                .setInputData(data)
                .setConstraints(constraints)
                .build()
        }
    }
}
