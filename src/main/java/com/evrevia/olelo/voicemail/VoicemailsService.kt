/*
 * Fetches, caches and downloads voicemails and turns them into display entries. getVoicemails
 * either serves the cache, refreshing only spam flags, or calls the remote API through
 * RemoteSource, which hands the success value back to map to build VoicemailFile entries; that
 * result is then written to the cache. getVoicemail downloads one audio file to the path of its
 * cached entry and rewrites the cache with its duration and waveform. Deletion runs as WorkManager
 * work whose final state is awaited through a LiveData observer.
 */
package com.evrevia.olelo.voicemail

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.linc.amplituda.Amplituda
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.api.model.Voicemail
import com.evrevia.olelo.block.BlockedCallersRegistry
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.spam.SpamIndicatorService
import com.evrevia.olelo.voicemail.list.VoicemailAudioFilePlayer
import com.evrevia.olelo.voicemail.list.VoicemailFile
import com.evrevia.olelo.voicemail.list.toVoicemailFile
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import common.AzureApi
import o.AzureApiFactory
import common.Clearable
import o.DeviceInfo
import o.DispatcherProvider
import app.core.Logger
import common.ResponseMapper
import o.VoicemailCache
import okhttp3.ResponseBody
import org.linphone.notifications.NotificationsManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.resume

@Singleton
class VoicemailsService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val azureApiFactory: AzureApiFactory,
    private val connectivityCheck: DeviceInfo,
    private val remoteSource: RemoteSource,
    private val cacheService: VoicemailCache,
    private val displayNameResolver: DisplayNameResolver,
    private val notificationsManager: NotificationsManager,
    private val blockedCallersRegistry: BlockedCallersRegistry,
    private val spamIndicatorService: SpamIndicatorService,
    private val workManager: WorkManager
) : Clearable, ResponseMapper {

    companion object

    /**
     * Parallelism of one makes getVoicemails and getVoicemail run one at a time on this
     * dispatcher, so their read-modify-write of the cache does not interleave.
     */
    private val dispatcher = DispatcherProvider.io.limitedParallelism(1)

    /**
     * Built on first access, so the factory is not called until a request is actually made.
     */
    private val remoteApiLazy by lazy {
        createRemoteApi()
    }

    private val amplitudaLazy by lazy {
        createAmplituda()
    }

    private fun createRemoteApi(): AzureApi {
        return azureApiFactory.create()
    }

    /**
     * A failed construction is reported to Crashlytics and yields null, so waveform callers get an
     * empty list instead of an exception.
     */
    private fun createAmplituda(): Amplituda? {
        return try {
            Amplituda(context)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    private val remoteApi: AzureApi
        get() = remoteApiLazy

    private val amplituda: Amplituda?
        get() = amplitudaLazy

    /**
     * This service is passed as the mapper, so a successful response is converted by map below.
     */
    private suspend fun <R, T> executeRequest(
        request: suspend () -> Response<R>
    ): ApiResult<T> = remoteSource.performRequest<R, T>(this, request)

    /**
     * A success value that is not a list is returned as Unit cast to T. For a list, downloaded
     * entries get a waveform, every entry gets its spam flag, and entries whose number was blocked
     * as of their time are dropped: three voicemails, one from a number blocked before it arrived,
     * give two entries.
     */
    override suspend fun <R, T> map(success: R): T {
        if (success !is List<*>) return Unit as T
        val voicemails = success.filterIsInstance<Voicemail>()
        return voicemails.map { voicemail ->
            val voicemailFile = voicemail.toVoicemailFile(context, displayNameResolver)
            if (voicemailFile.isDownloaded) {
                voicemailFile.amplitudes = generateWaveform(voicemailFile.path)
            }
            val result = spamIndicatorService.checkSpam(voicemailFile.phoneNumber)
            voicemailFile.isMarkedAsSpam = result.isSpam
            voicemailFile
        }
            .filter { !wasNumberBlockedWhenVoicemailWasCreated(it) }
            as T
    }

    private fun generateWaveform(path: String): List<Int> {
        // Each amplitude is raised by one, so a silent value of 0 becomes 1; a null at any step
        // gives an empty list.
        return amplituda?.processAudio(path)?.get()?.amplitudesAsList()?.map { it + 1 } ?: emptyList()
    }

    private suspend fun wasNumberBlockedWhenVoicemailWasCreated(file: VoicemailFile): Boolean {
        // The time text is parsed as a Long; a value that is not numeric means the entry is never
        // treated as blocked.
        val number = file.time.toLongOrNull() ?: return false
        return blockedCallersRegistry.hadAtTsMillis(file.phoneNumber, number)
    }

    /**
     * Suspends until the deletion work reaches SUCCEEDED or FAILED and returns that state.
     */
    suspend fun deleteVoicemails(ids: List<String>): WorkInfo.State {
        var removalHandler: ObserverRemovalHandler? = null
        try {
        return suspendCancellableCoroutine { continuation ->
            Logger.i("[voicemail] preparing to delete voicemails: $ids")
            val observer = WorkInfoObserver(continuation)
            // The name comes from the list's hashCode, so the same ids in the same order give the
            // same name, and APPEND queues the request after any pending work of that name.
            val tag = "delete-voicemails-worker-${ids.hashCode()}"
            workManager
                .enqueueUniqueWork(
                    tag,
                    ExistingWorkPolicy.APPEND,
                    DeleteVoicemailsWorker.buildRequest(ids)
                )

            // observeForever has no lifecycle owner and LiveData requires it to be called on the
            // main thread, so this method must be called there; the handler below removes the
            // observer if the caller is cancelled.
            val liveData = workManager.getWorkInfosLiveData(WorkQuery.fromUniqueWorkNames(tag))
            liveData.observeForever(observer)

            val handler = ObserverRemovalHandler(liveData, observer)
            removalHandler = handler
            continuation.invokeOnCancellation(handler)
        }
        } finally {
            removalHandler?.invoke(null)
        }
    }

    /**
     * Only the first WorkInfo is read, and states other than SUCCEEDED and FAILED are ignored. The
     * isActive check stops a second resume, which would throw, when LiveData emits again after a
     * terminal state.
     */
    class WorkInfoObserver(
        private val continuation: CancellableContinuation<WorkInfo.State>
    ) : Observer<List<WorkInfo>> {
        override fun onChanged(workInfos: List<WorkInfo>) {
            handleWorkInfos(workInfos)
        }

        private fun handleWorkInfos(workInfos: List<WorkInfo>) {
            if (workInfos.isEmpty()) return
            val workInfo = workInfos[0]
            if ((workInfo.state == WorkInfo.State.SUCCEEDED || workInfo.state == WorkInfo.State.FAILED) &&
                continuation.isActive
            ) {
                continuation.resume(workInfo.state)
            }
        }
    }

    /**
     * Used as the continuation's cancellation handler; the cause is not needed to detach the
     * observer.
     */
    class ObserverRemovalHandler(
        private val liveData: LiveData<List<WorkInfo>>,
        private val observer: Observer<List<WorkInfo>>
    ) : (Throwable?) -> Unit {
        override fun invoke(cause: Throwable?) {
            removeObserver(cause)
        }

        private fun removeObserver(cause: Throwable?) {
            liveData.removeObserver(observer)
        }
    }

    /**
     * The cached entry supplies the phone number; an id missing from the cache, or an empty cache,
     * does nothing.
     */
    fun dismissNotification(voicemailId: String) {
        val file = cacheService.getCachedVoicemails()?.firstOrNull { it.id == voicemailId }
            ?: return
        val number = file.phoneNumber

        Logger.i("[voicemail] trying to dismiss voicemail notification for: $voicemailId / $number")

        notificationsManager.dismissVoicemailNotification(number)
    }

    fun getAmplitudaValue(): Amplituda? {
        return amplituda
    }

    suspend fun getVoicemail(voicemailId: String): ApiResult<Unit> = withContext(dispatcher) {
        // No connectivity fails with 99999 before any request; a non-2xx response or any thrown
        // error gives 10000.
        if (!connectivityCheck.isConnected()) {
            Logger.w("[voicemail] unable to download voicemail [$voicemailId] due to lack of connectivity")
            return@withContext ApiResult.Failure(99999)
        }

        return@withContext try {
            val response = remoteApi.getVoicemail(voicemailId)
            if (response.isSuccessful) {
                Logger.w("[voicemail] voicemail [$voicemailId] downloaded successfully")

                applyDownloadedVoicemail(voicemailId, response, ::writeVoicemailToDisk)

                ApiResult.Success(Unit)
            } else {
                Logger.w("[voicemail] unable to download voicemail [$voicemailId] due to an error")
                ApiResult.Failure(10000)
            }
        } catch (e: Throwable) {
            Logger.w(e, "[voicemail] unable to download voicemail [$voicemailId] due to an error")
            ApiResult.Failure(10000)
        }
    }

    /**
     * If the cache is null nothing happens. If the id is absent, no file is written but the list
     * is still saved back unchanged. Only a successful write marks the entry downloaded and not
     * new and fills its duration and waveform; the writer is passed in rather than called
     * directly.
     */
    private fun applyDownloadedVoicemail(
        voicemailId: String,
        response: Response<ResponseBody>,
        writer: (path: String, response: Response<ResponseBody>?) -> Boolean
    ) {
        val voicemails = cacheService.getCachedVoicemails()?.toMutableList()
        voicemails?.let { list ->
            val item = list.firstOrNull { it.id == voicemailId }
            val isWritten = if (item != null) {
                writer(item.path, response)
            } else {
                false
            }

            if (isWritten) {
                item?.let {
                    it.isDownloaded = true
                    it.isNew = false
                    it.duration = VoicemailAudioFilePlayer.getDuration(it.path)
                    it.amplitudes = generateWaveform(it.path)
                }
            }

            // The whole list is saved again because the entry was changed in place within the
            // copied list.
            cacheService.cacheVoicemails(list.toList())
        }
    }

    private fun writeVoicemailToDisk(voicemailPath: String, response: Response<ResponseBody>?): Boolean {
        val data = response?.body()
        // The body is streamed in 4096-byte chunks rather than loaded whole: 10,000 bytes are
        // written as 4096, 4096 and 1808. An IOException is logged, the partial file removed, and
        // returns false, leaving the entry as it was.
        return if (response != null && response.isSuccessful && data != null) {
            try {
                data.byteStream().use { input ->
                    FileOutputStream(voicemailPath).use { output ->
                        val buffer = ByteArray(4096)
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                        }
                    }
                }
                true
            } catch (e: IOException) {
                Logger.e(e)
                File(voicemailPath).delete()
                false
            }
        } else {
            false
        }
    }

    suspend fun getVoicemails(force: Boolean): ApiResult<List<VoicemailFile>> = withContext(dispatcher) {
        val cached = cacheService.getCachedVoicemails()
        // The cache counts as complete only when non-empty and every entry has amplitudes, even an
        // empty list; five entries with one null amplitudes still trigger a fetch.
        val isCacheComplete = !(cached.isNullOrEmpty()) && cached.all { it.amplitudes != null }
        if (force || !isCacheComplete) {
            if (!connectivityCheck.isConnected()) {
                Logger.w("[voicemail] unable to retrieve voicemails due to lack of connectivity")
                return@withContext ApiResult.Failure(99999)
            }

            Logger.i("[voicemail] preparing to fetch voicemails")

            executeRequest<List<Voicemail>, List<VoicemailFile>> {
                remoteApi.getVoicemails()
            }.also { result ->
                if (result is ApiResult.Success) {
                    // Only a success replaces the cache; a failure leaves the earlier cache in
                    // place.
                    cacheService.cacheVoicemails(result.value)
                } else if (result is ApiResult.Failure) {
                    Logger.w("[voicemail] there was an error when trying to fetch voicemails ${result.error}")
                }
            }
        } else {
            Logger.i("[voicemail] returning cached voicemails")
            // Spam flags are rechecked on copies, so the stored cache keeps its old flags.
            val freshList = cached?.map { item ->
                val result = spamIndicatorService.checkSpam(item.phoneNumber)
                item.copy(isMarkedAsSpam = result.isSpam)
            } ?: emptyList()
            ApiResult.Success(freshList)
        }
    }

    suspend fun deleteVoicemailFile(voicemailId: String) {
        // Clears the spam mark for the cached voicemail's number; an unknown id does nothing.
        val cachedItem = cacheService.getCachedVoicemails()?.firstOrNull { it.id == voicemailId }
            ?: return
        spamIndicatorService.mark(cachedItem.phoneNumber, false)
    }
}
