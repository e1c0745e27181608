/*
 * Turns stored call records into UI-ready call log entries and serves them to screens, along with
 * blocking, rating, spam, transcript and sharing actions. Reads go through get(), which keeps the
 * last mapped list in memory for up to 30 seconds, while startListeningForUpdates() pushes a
 * freshly mapped list to weakly held listeners on every store change. Every mapping path drops
 * calls declined because the user blocked the number, keeps one entry per call id and sorts newest
 * first. The cached list is emptied when the core starts or stops and by clear(), so the next
 * get() goes back to the store. Rating changes are written locally first and then sent through a
 * unique WorkManager job per call.
 */
package com.evrevia.olelo.callhistory

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.domain.AppCallDirection
import com.evrevia.olelo.callhistory.domain.AppCallReason
import com.evrevia.olelo.callhistory.domain.AppCallStatus
import com.evrevia.olelo.callhistory.domain.CallHistoryItem as CallLogItem
import com.evrevia.olelo.callhistory.domain.CallLogsStore
import com.evrevia.olelo.captions.data.db.CallCaptionStore
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.contacts.data.ContactsService
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.spam.SpamIndicatorService
import app.BitmapMerger
import common.Caption as CallCaption
import common.CallLogsListener
import common.Clearable
import common.Contact
import common.ContactsUpdateListener
import common.ConferenceStateListener as CoreStateListener
import o.Metrics
import common.TimeFormatter as DateFormatter
import common.FeatureFlagManager
import o.PhoneNumberFormatter as NumberFormatter
import app.PdfGenerator
import app.ShareUtils
import app.UserCallLog
import java.lang.ref.WeakReference
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.linphone.core.Core
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CallLogsService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contactsService: ContactsService,
    private val displayNameResolver: DisplayNameResolver,
    private val numberFormatter: NumberFormatter,
    private val captionStore: CallCaptionStore,
    private val callLogsStore: CallLogsStore,
    private val workManager: WorkManager,
    private val featureFlagManager: FeatureFlagManager,
    private val spamIndicatorService: SpamIndicatorService,
    private val linphoneApi: LinphoneApi,
) : Clearable, ContactsUpdateListener, CoreStateListener {

    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob(null))

    // Single-threaded dispatcher for background work
    private val backgroundDispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * Listeners are keyed by tag, so registering again under the same tag replaces the earlier
     * one. Weak references let a listener be collected without unregistering; its entry then stays
     * in the map and is skipped when notified.
     */
    private val callLogListeners = ConcurrentHashMap<String, WeakReference<CallLogsListener>>()

    fun registerListener(tag: String, listener: CallLogsListener) {
        callLogListeners[tag] = WeakReference(listener)
        linphoneApi.addListener("callLogsService", this)
        startListeningForUpdates()
    }

    suspend fun blockNumber(number: String) {
        Timber.i("[callLogs] block by number: $number")
        contactsService.blockByNumber(number)
    }

    suspend fun deleteCallLogs(callIds: List<String>) {
        Timber.i("[callLogs] deleting call log with call-id: $callIds")
        callLogsStore.deleteCallLogByCallIds(callIds)
        clear()
    }

    suspend fun deleteCallTranscript(callId: String) {
        Timber.i(("[callLogs] deleting call transcript for call-id: $callId"))
        captionStore.deleteCaptionsForCallId(callId)
    }

    private var callLogsJob: Job? = null
    fun startListeningForUpdates() {
        Timber.i("[callLogs] subscribing to call logs updates")
        // Cancelling the previous job first means repeated calls never leave two collectors
        // emitting duplicate updates.
        callLogsJob?.cancel()
        callLogsJob = serviceScope.launch {
            // The limit is read once per subscription, so a changed flag only takes effect after
            // the next startListeningForUpdates().
            val maxLimit = featureFlagManager.getCallLogsLimit()
            val callsFlow = callLogsStore.getCallLogsFlow(maxLimit)

            // collectLatest abandons mapping of an older emission when a newer one arrives, so
            // listeners only see the most recent list.
            callsFlow.collectLatest { callLogs ->
                notifyCallLogsUpdated(callLogs = mapDbLogs(callLogs))
            }
        }
    }

    fun stopListeningForUpdates() {
        Timber.i("[callLogs] un-subscribing to call logs updates")
        callLogsJob?.cancel()
    }


    /**
     * Call logs from the last fetch and the time of that fetch.
     */
    private var cachedCallLogs = emptyList<UserCallLog>()
    private var lastFetchTime: LocalDateTime = LocalDateTime.MIN

    suspend fun get(maxLimit: Int? = null, preferCache: Boolean = true): List<UserCallLog> {
        // With lastFetchTime at LocalDateTime.MIN the gap is huge, so the first call after start
        // or clear() never hits the cache.
        val secondsSinceLastFetch = Duration.between(lastFetchTime, LocalDateTime.now()).seconds
        // Example: a fetch at 12:00:00 is reused at 12:00:20 (20 < 30) but refetched at 12:00:31.
        // An empty cache always refetches, and on a cache hit maxLimit is ignored.
        return if (preferCache && cachedCallLogs.isNotEmpty() && secondsSinceLastFetch < 30) {
            /**
             * Reuse the in-memory list when the last fetch was less than 30 seconds ago.
             */
            cachedCallLogs
        } else {
            val fetchLimit: Int = maxLimit ?: featureFlagManager.getCallLogsLimit()
            val callLogs = getUserCallLogs(fetchLimit)

            // Time and list are set together only after a fetch; a failed load still stores the
            // empty list, which is refetched on the next call.
            lastFetchTime = LocalDateTime.now()
            cachedCallLogs = callLogs
            callLogs
        }
    }

    private suspend fun getUserCallLogs(maxLimit: Int): List<UserCallLog> {
        return try {
            Timber.i("[callLogs] Loading user call logs - maxLimit: $maxLimit")
            mapDbLogs(logs = callLogsStore.getCallLogs(maxLimit))
        } catch (err: Throwable) {
            Timber.e(err, "[callLogs] Something went wrong while loading call logs")
            emptyList()
        }
    }

    suspend fun getByCallId(callId: String): UserCallLog? {
        // Lookup goes through get(), so it only finds calls within the current cached or fetched
        // limit.
        val callLog = get().firstOrNull { it.callId == callId }
        return callLog?.let { callLog ->
            val displayableCaptions = getDisplayableCaptions(callId)
            // The returned entry may be the object held in cachedCallLogs, so the captions written
            // here stay attached to the cached entry as well.
            callLog.captions.clear()
            callLog.captions.addAll(displayableCaptions)

            callLog
        }
    }

    suspend fun getCallLogsCount(): Int {
        return callLogsStore.getCallLogsCount()
    }

    fun unregisterListener(tag: String) {
        callLogListeners.remove(tag)
        // The linphone listener is registered under one fixed key, so this removal applies no
        // matter which tag is unregistered.
        linphoneApi.removeListener("callLogsService")
    }

    suspend fun getLogsByContactId(contactId: Long): List<UserCallLog> {
        return withContext(backgroundDispatcher) {
            val excludedReasons = listOf(
                AppCallReason.DECLINED_NUMBER_BLOCKED_BY_USER,
            )
            // Same exclusion, dedup and ordering rules as mapDbLogs, but without a spam lookup, so
            // entries from here always have isSpam false.
            callLogsStore.getCallLogsByContactId(contactId).filterIsInstance<CallLogItem.CallLogItem>().filter {
                it.reason !in excludedReasons
            }.map { mapToUserCallLog(it) }.distinctBy { it.callId }
                .sortedByDescending { it.timestamp }
        }
    }

    suspend fun getContactThumbnail(number: String, useThumbnail: Boolean): Uri? {
        return contactsService.getContactPhotoUriByNumber(number, useThumbnail)
    }

    suspend fun getMissedCallsCount(): Int {
        val resetTime = callLogsStore.missedCallsLastResetTs
        // Only missed calls after the last reset are counted, which resetMissedCallsCount() moves
        // forward.
        return callLogsStore.getMissedCallsCountAfterTs(resetTime)
    }

    private fun notifyCallLogsUpdated(callLogs: List<UserCallLog>) {
        serviceScope.launch {
            Timber.i("[callLogs] Preparing to notify listeners that call logs were updated")
            // Listeners whose reference has been collected return null from get() and are skipped.
            callLogListeners.values.forEach {
                it.get()?.onCallLogsUpdated(callLogs)
            }
        }
    }

    private suspend fun getDisplayableCaptions(callId: String): List<CallCaption> {
        Timber.i("[callLogs] fetching captions for call-id: $callId")
        val callCaptions = captionStore.getForCallId(callId)

        // group captions by author + captionId
        val captionsMap = mutableMapOf<String, MutableList<CallCaption>>()
        callCaptions.forEach {
            // Example: captions by author "a" with captionId 3 at revisions 1 and 2 share key
            // "a_3", and only revision 2 is kept.
            val key = it.author.id + "_" + it.captionId
            captionsMap.getOrPut(key) { mutableListOf() }.add(it)
        }

        // keep the caption with the highest revision for each key
        val filteredCaptionsMap = mutableMapOf<String, CallCaption>()
        captionsMap.forEach { (key, captions) ->
            val mainCaption = captions.maxBy { it.revision }
            filteredCaptionsMap[key] = mainCaption
        }

        // The map keeps insertion order, so captions come out in the order each author and caption
        // pair first appeared in the store.
        return filteredCaptionsMap.values.toList()
    }

    private suspend fun mapDbLogs(logs: List<CallLogItem>): List<UserCallLog> {
        val excludedReasons = listOf(
            AppCallReason.DECLINED_NUMBER_BLOCKED_BY_USER,
        )

        val filteredCallLogs = logs.filterIsInstance<CallLogItem.CallLogItem>().filter { log ->
            log.reason !in excludedReasons
        }
        // The recorded count is after the blocked-number exclusion but before removal of duplicate
        // call ids.
        Metrics.record("call_log_count", filteredCallLogs.size.toString())
        val mappedLogs = filteredCallLogs.map { callLog ->
            val spamIndicator = spamIndicatorService.checkSpam(
                callLog.callerNumber ?: "",
                callLog.isPossibleSpam == true,
            )
            mapToUserCallLog(callLog, spamIndicator.isSpam)
        }
            /** Keep only the first entry for each call id */
            .distinctBy { it.callId }
            .sortedByDescending { it.timestamp }
        return mappedLogs
    }

    override fun clear() {
        // Resetting the fetch time as well as the list makes the next get() reload regardless of
        // preferCache.
        lastFetchTime = LocalDateTime.MIN
        cachedCallLogs = emptyList()
    }

    override suspend fun onCoreStarted(core: Core) {
        // Emptying the list is enough to force a reload, because get() never reuses an empty
        // cache.
        cachedCallLogs = emptyList()
    }

    override suspend fun onCoreStopped(core: Core) {
        cachedCallLogs = emptyList()
    }

    override fun onContactsUpdated(contacts: List<Contact>) {
        Timber.i("[callLogs] Contacts updated. Update logs display names")
        // The refreshed names are only pushed to listeners; cachedCallLogs itself keeps the old
        // names until the next fetch.
        CoroutineScope(backgroundDispatcher).launch {
            val callLogs = cachedCallLogs.map { callLog ->
                val deviceName = callLog.number
                when (callLog.callType) {
                    is CallType.Incoming -> {
                        callLog.copy(
                            callerDisplayName = displayNameResolver.resolve(
                                deviceName,
                                callLog.callerDisplayName.displayName
                            )
                        )
                    }

                    CallType.Outgoing -> {
                        callLog.copy(
                            calleeDisplayName = displayNameResolver.resolve(
                                deviceName,
                                callLog.calleeDisplayName.displayName
                            )
                        )
                    }
                }
            }
            notifyCallLogsUpdated(callLogs = callLogs)
        }
    }

    suspend fun getLastEligibleCallIdForRating(): String? {
        val lastCall =
            callLogsStore.getMostRecentCallLog() ?: return null
        // Only successful calls longer than 10 seconds can be rated; a call of exactly 10 seconds
        // is rejected.
        if (lastCall.status != AppCallStatus.SUCCESS) return null
        if (lastCall.durationSeconds <= 10) return null
        val mappedCallLog = mapToUserCallLog(lastCall)
        // Eligible when not excluded, not rated yet and ended at most 15 seconds ago
        return if (mappedCallLog != null && !mappedCallLog.isExcludedFromRating() && mappedCallLog.rating == null && Instant.now()
                .minusSeconds(
                    TimeUnit.MILLISECONDS.toSeconds(mappedCallLog.timestamp) + mappedCallLog.durationSeconds
                ).epochSecond <= 15
        ) {
            mappedCallLog.callId
        } else {
            null
        }
    }

    suspend fun isNumberBlocked(userCallLog: UserCallLog?): Boolean {
        // A null call log is reported as not blocked without asking the contacts service.
        return userCallLog?.let {
            contactsService.isNumberBlocked(it.number)
        } ?: false
    }

    suspend fun searchCallLogs(phrase: String): List<UserCallLog> {
        return get().filter {
            listOf(it.callerDisplayName.displayName, it.calleeDisplayName.displayName, it.number).any { text -> text.contains(phrase, ignoreCase = true) }
        }
    }

    suspend fun unblockNumber(number: String) {
        Timber.i("[callLogs] unblock by number: $number")
        contactsService.unblockByNumber(number)
    }

    suspend fun updateCallRating(callId: String, rating: Int) {
        Timber.i("[callLogs] updating call rating for call-id: $callId to: $rating")
        // The log is read before the rating is written so its start time can go into the upload
        // job.
        val callLog = callLogsStore.getCallLogByCallId(callId)
        callLogsStore.updateCallRatingForCallId(callId, rating)
        clear()
        // The work name is unique per call id and REPLACE swaps out any pending job, so rating the
        // same call twice sends only the latest value. A missing log sends a start time of 0.
        workManager.enqueueUniqueWork(
            "set-call-rating_$callId",
            ExistingWorkPolicy.REPLACE,
            SetCallRatingWorker.createRequest(
                callId,
                rating.toDouble(),
                callLog?.startTime?.let { logTime ->
                    TimeUnit.MILLISECONDS.toSeconds(logTime.toEpochMilli())
                } ?: 0L))
    }

    suspend fun updateCallRatingForLastCall(rating: Int) {
        Timber.i("[callLogs] updateCallRatingForLastCall($rating)")
        // Does nothing when the store has no calls.
        val lastCall = callLogsStore.getMostRecentCallLog() ?: return
        updateCallRating(lastCall.callId, rating)
    }

    suspend fun launchShareTextIntent(callId: String) {
        Timber.i("[callLogs] preparing to launch share-transcription text intent fro call-id: $callId")
        val callLog = getByCallId(callId)
        // When the call id is not found, no text is built and nothing is shared.
        val shareText = callLog?.let {
            val sb = StringBuilder().apply {
                append(context.getString(R.string.share_as_date))
                append(" ${DateFormatter.formatDate(callLog.timestamp)}")
                append(" (${DateFormatter.formatDuration(callLog.durationSeconds)})")
                append("\n")
                append(context.getString(R.string.share_as_with))
                append(" ${callLog.number}")
                append("\n\n")

                // Each caption is labelled as the user, the remote party, or otherwise the
                // captioning service, and separated by a blank line.
                callLog.captions.forEach { message ->
                    if (message.author.isUser) {
                        append(context.getString(R.string.transcript_author_you))
                    } else if (message.author.isRemote) {
                        append(context.getString(R.string.transcript_author_them))
                    } else {
                        append(context.getString(R.string.transcript_author_captioncall))
                    }
                    append(" : ${message.text}")
                    append("\n\n")
                }
            }
            sb.toString()
        }
        shareText?.let {
            ShareUtils.shareText(context, it)
        }
    }

    suspend fun launchShareImageIntent(
        bitmaps: List<Bitmap>,
    ) {
        withContext(backgroundDispatcher) {
            Timber.i("[callLogs] preparing to launch share-transcription image intent for call-id")
            // All bitmaps are merged into one image before saving, and a null saved uri only logs
            // an error.
            val maybeMergedBitmap = BitmapMerger.merge(bitmaps)
            ShareUtils.saveBitmap(context, maybeMergedBitmap)?.let {
                Timber.i("[callLogs] launching share intent for bitmap with uri: $it")
                ShareUtils.shareUri(context, it, "image/png")
            } ?: Timber.e("[callLogs] could not generate image for sharing")
        }
    }

    suspend fun launchSharePdfIntent(
        bitmaps: List<Bitmap>,
    ) {
        withContext(backgroundDispatcher) {
            Timber.i("[callLogs] preparing to launch share-transcription pdf intent for call-id")
            // The pdf is built from the bitmaps in the order given, and a null uri only logs an
            // error.
            val maybePdfUri = PdfGenerator.createPdf(context, bitmaps)
            maybePdfUri?.let {
                Timber.i("[callLogs] launching share intent for pdf with uri: $it")
                ShareUtils.shareUri(context, it, "application/pdf")
            } ?: Timber.e("[callLogs] could not generate pdf for sharing")
        }
    }

    fun resetMissedCallsCount() {
        Timber.i("[callLogs] resetMissedCallsCount")
        callLogsStore.setMissedCallsLastResetTs()
    }

    private suspend fun mapToUserCallLog(
        callLog: CallLogItem.CallLogItem,
        isSpamOverride: Boolean? = null,
    ): UserCallLog {
        // The caller name comes from the caller number and stored caller name, and the callee name
        // likewise, whatever the call direction.
        val deviceName = displayNameResolver.resolve(
            callLog.callerNumber ?: "", callLog.callerName
        )
        val directionName = displayNameResolver.resolve(
            callLog.calleeNumber ?: "", callLog.calleeName
        )
        // Any direction other than INCOMING is treated as outgoing. Incoming calls count as missed
        // when their status is MISSED or DECLINED.
        val callType = when (callLog.direction) {
            AppCallDirection.INCOMING -> {
                val isMissed =
                    listOf(AppCallStatus.MISSED, AppCallStatus.DECLINED).contains(callLog.status)
                CallType.Incoming(isMissed)
            }

            else -> {
                CallType.Outgoing
            }
        }

        // A null remote number gives empty raw and formatted numbers, and spam defaults to false
        // when no override is passed.
        return UserCallLog(
            callLog.callId,
            callType,
            callLog.durationSeconds,
            deviceName,
            directionName,
            callLog.remoteNumber ?: "",
            callLog.remoteNumber?.let {
                numberFormatter.format(it)
            } ?: "",
            callLog.startTime.toEpochMilli(),
            isSpamOverride == true,
            mutableSetOf(),
            callLog.rating?.toInt()?.takeIf { it > 0 },
        )
    }

    suspend fun markNumberAsNotSpam(number: String) {
        Timber.i("[callLogs] marking number as not spam: $number")
        spamIndicatorService.mark(number, false)
    }

    companion object

}
