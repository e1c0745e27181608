/*
 * Exposes settings actions: clearing cached settings, checking for a vibrator, changing the
 * language and uploading logs. A log upload enqueues one unique WorkManager job, then suspends the
 * caller until a LiveData observer sees that job finish; a separate handler detaches the observer
 * if the caller is cancelled.
 */
package com.evrevia.olelo.settings

import android.content.Context
import android.os.Vibrator
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.evrevia.olelo.LanguageManager
import com.evrevia.olelo.api.UploadLogsWorker
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.Result
import kotlin.Unit
import kotlin.coroutines.resume
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import o.DebugLogging
import shared.AppService
import common.FeatureFlagManager
import app.core.Logger

class SettingsService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val featureFlagManager: FeatureFlagManager,
    private val workManager: WorkManager,
    private val languageManager: LanguageManager,
) : AppService {
    fun clearSettingsCache() {
        DebugLogging.emptyLogs(context)
    }

    fun hasVibrator(): Boolean {
        return context.getSystemService(Vibrator::class.java)?.hasVibrator() == true
    }

    suspend fun sendLogs(): WorkInfo.State {
        // With no upload target from the feature flags, nothing is scheduled and FAILED is
        // returned at once.
        val executionTime = featureFlagManager.getLogsUploadTarget() ?: return WorkInfo.State.FAILED
        val state = suspendCancellableCoroutine<WorkInfo.State?> { cont ->
            Logger.i("[settings] scheduling logs upload at $executionTime")
            // REPLACE cancels any still-pending job under the same name, so only the newest
            // request is tracked.
            workManager.enqueueUniqueWork(
                UNIQUE_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                UploadLogsWorker.buildUploadRequest(executionTime),
            )
            val observer = WorkInfoObserver(cont)
            val liveData = workManager.getWorkInfosLiveData(WorkQuery.fromUniqueWorkNames(UNIQUE_WORK_NAME))
            val remover = WorkObserverRemover(liveData, observer)
            observer.onFinished = remover
            // observeForever has no lifecycle owner, so the observer stays registered until
            // removeObserver runs, either when the job finishes or in the cancellation handler.
            liveData.observeForever(observer)
            cont.invokeOnCancellation(remover)
        }
        return state ?: WorkInfo.State.FAILED
    }
    suspend fun setLanguage(locale: String): Result<Unit> {
        return languageManager.setSelectedLanguage(locale)
    }

    companion object {
        private const val UNIQUE_WORK_NAME = "logs-send-worker"
    }

    private class WorkObserverRemover(
        private val liveData: LiveData<List<WorkInfo>>,
        private val observer: Observer<List<WorkInfo>>,
    ) : (Throwable?) -> Unit {
        override fun invoke(cause: Throwable?) {
            liveData.removeObserver(observer)
        }
    }

    private class WorkInfoObserver(
        private val cont: CancellableContinuation<WorkInfo.State?>
    ) : Observer<List<WorkInfo>> {
        var onFinished: ((Throwable?) -> Unit)? = null

        override fun onChanged(value: List<WorkInfo>) {
            resumeIfFinished(value)
        }

        /**
         * Only the first WorkInfo is checked. ENQUEUED, RUNNING, BLOCKED and CANCELLED are
         * ignored, so the caller waits until SUCCEEDED or FAILED arrives or it is cancelled.
         */
        fun resumeIfFinished(workInfos: List<WorkInfo>) {
            if (workInfos.isEmpty()) return
            val info = workInfos[0]
            val finished = info.state == WorkInfo.State.SUCCEEDED || info.state == WorkInfo.State.FAILED
            if (!finished) return
            onFinished?.invoke(null)
            // LiveData can deliver the finished state again, and resuming twice throws, so a
            // continuation that has already been resumed or cancelled is skipped.
            if (!cont.isActive) return
            cont.resume(info.state)
        }
    }
}
