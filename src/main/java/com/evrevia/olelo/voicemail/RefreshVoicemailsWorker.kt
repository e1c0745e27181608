/*
 * Refreshes the voicemail list in the background. It forces a fetch, and on success sets the
 * voicemail badge to the number of items flagged isNew, then notifies the list screen. Every
 * outcome returns success, including a non-success result or an exception caught by runCatching.
 * The work is therefore never retried and never marked failed.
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
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.main.AppScreenType
import com.evrevia.olelo.voicemail.list.VoicemailListScreenController
import common.InAppBadgeHolder
import app.core.Logger

/**
 * Voicemail worker for refreshing the list of voicemails
 */
class RefreshVoicemailsWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
    private val service: VoicemailsService,
    private val inAppBadgeHolder: InAppBadgeHolder
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        Logger.i("[worker] running refresh-voicemails-worker worker")
        // runCatching also catches throwables from the badge and notify steps. Its result is
        // discarded, so errors are not logged here.
        runCatching {
            // refresh the list to get the newly added voicemails
            when (val result = service.getVoicemails(force = true)) {
                is ApiResult.Success -> {
                    Logger.i("[worker] voicemails refresh success")

                    // the new items count is used as the badge number
                    val newItemsCount = result.data.count { it.isNew }
                    inAppBadgeHolder.setBadgeCount(AppScreenType.VOICEMAIL, newItemsCount)
                    // notify the voicemail list screen
                    VoicemailListScreenController.notifyUpdated(appContext)
                }
                else -> {
                    // there is an issue fetching the voicemails list
                    Logger.w("[worker] voicemails refresh failed")
                }
            }
        }
        return Result.success()
    }

    companion object RequestBuilder {

        /**
         * build a request for the refresh voicemail list
         */
        fun buildRequest(): OneTimeWorkRequest {

            // The Data is empty because doWork reads no input.
            val data = Data.Builder()
                .build()
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // The only constraint is a connected network, so the request waits until one is
            // available.
            return OneTimeWorkRequestBuilder<RefreshVoicemailsWorker>()
                .setInputData(data)
                .setConstraints(constraints)
                .build()
        }
    }
}
