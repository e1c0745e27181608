/*
 * Keeps the app's own call history table in step with the SIP core. As a core listener, it turns
 * each call state change into an upserted call log row and each conference of exactly two calls
 * into a conference row. It does all of this on a background scope. Once, when the core first
 * reaches On, it copies the core's existing call logs into the table, adding caption flags and
 * quality scores from the other database, then sets a preference so the copy never repeats. The
 * suspend getters, updaters and deleters run their DAO calls under the same scope context, and
 * missed-call counting relies on the stored reset timestamp.
 */
package com.evrevia.olelo.callhistory.domain

import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.block.BlockedCallersRegistry
import com.evrevia.olelo.callhistory.data.db.CallLogDao
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.dtmf.DtmfManager
import com.evrevia.olelo.linphone.LinphoneApi
import common.Analytics
import common.AppPreferences
import common.CallLog as CallLogEntity
import common.Clearable
import common.ConferenceEntity
import common.ConferenceStateListener
import o.DispatcherProvider
import app.core.Logger
import common.OleloDatabaseHandler
import common.SupervisorJobs
import common.callId
import common.remoteNumber
import common.showCaptions
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.linphone.core.Call
import org.linphone.core.Conference
import org.linphone.core.Core
import org.linphone.core.GlobalState
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CallLogsStore @Inject constructor(
    private val database: CaptionCallDatabase,
    private val oleloDatabaseHandler: OleloDatabaseHandler,
    private val linphoneApi: LinphoneApi,
    private val appPrefs: AppPreferences,
    private val blockedCallersRegistry: BlockedCallersRegistry
) : Clearable, ConferenceStateListener {

    /**
     * Created on first use, so the DAO is not fetched until a listener or getter needs it.
     */
    private val callLogDao: CallLogDao by lazy { database.getCallLogDao() }
    /**
     * Every launch from the listeners and every withContext in the public methods uses this one
     * context, built from the dispatcher that DispatcherProvider.io() returns.
     */
    private val coroutineScope = CoroutineScope(DispatcherProvider.io() + SupervisorJobs.createScope())
    /**
     * Passed to every launch, so a failed write is logged and reported instead of being thrown
     * from the listener's coroutine.
     */
    private val exceptionHandler = CoroutineErrorHandler()

    /**
     * Epoch milliseconds; it is 0 until a reset is stored, so a count taken after it includes
     * every missed call.
     */
    val missedCallsLastResetTs: Long
        get() = appPrefs.getLong(MISSED_CALLS_LAST_RESET_TS_MILLIS, 0L, "")

    init {
        // Callbacks can arrive as soon as construction ends, and migration is started only from
        // onGlobalStateChanged, so it depends on this registration.
        linphoneApi.registerCoreListener("[callLogs]", this)
    }

    suspend fun getCallLogsCount(): Int {
        Logger.i("[callLogs] preparing to fetch call logs count")
        // getCount is also the check that decides whether migration is abandoned.
        return withContext(coroutineScope.coroutineContext) { callLogDao.getCount() }
    }

    /**
     * The row is built on the callback's thread before the launch, so it reflects the call as it
     * is at this state change.
     */
    override suspend fun onCallStateChanged(core: Core, call: Call, state: Call.State?, message: String) {
        val callLog = call.callLog
        // Only Connected and End set a timestamp; every other state passes null for both.
        val connectedAt = if (state == Call.State.Connected) Instant.now() else null
        val disconnectedAt = if (state == Call.State.End) Instant.now() else null
        // The DTMF string is read again at each state change, so every upsert carries its current
        // value.
        val adjunctServices = DtmfManager.toDtmfString()

        val callLogItem = CallLogFactory.create(
            linphoneCallLog = callLog,
            hasCaptions = call.showCaptions(),
            connectedAt = connectedAt,
            disconnectedAt = disconnectedAt,
            adjunctServicesString = adjunctServices,
        )

        // Direction and number are read before the launch, so the coroutine uses the values from
        // callback time.
        val direction = call.dir
        val callerNumber = call.remoteNumber()

        coroutineScope.launch(exceptionHandler) {
            // Check if this is an incoming call from a blocked caller
            val isBlocked = direction == Call.Dir.Incoming && blockedCallersRegistry.isBlocked(callerNumber ?: "")
            // Mark blocked incoming calls with proper reason
            val reason = if (isBlocked) AppCallReason.DECLINED_NUMBER_BLOCKED_BY_USER else null
            // The factory's reason is replaced only for a blocked incoming call.
            val entity = callLogItem.copy(reason = reason ?: callLogItem.reason).toEntity()
            upsertCallLogWithLimit(entity)
        }
    }

    suspend fun getCallLogsFlow(limit: Int): Flow<List<CallHistoryItem>> {
        Logger.i("[callLogs] preparing to fetch call logs as flow")
        // withContext covers only building the flow. The entity-to-item mapping runs wherever the
        // caller collects it.
        return withContext(coroutineScope.coroutineContext) {
            callLogDao.observeRecentCallLogs(limit).map { it.map { entity -> entity.toData() } }
        }
    }

    suspend fun getCallRatingsCount(): Int {
        return withContext(coroutineScope.coroutineContext) {
            // This uses getCallLogCount, a different DAO query from the getCount used by
            // getCallLogsCount.
            callLogDao.getCallLogCount()
        }
    }

    override suspend fun onConferenceStateChanged(core: Core, conference: Conference, state: Conference.State?) {
        // A conference without an address cannot be keyed, so it is ignored.
        val conferenceAddress = conference.conferenceAddress?.asString() ?: return
        Logger.i("[callLogs] onConferenceStateChanged: $conferenceAddress / ${state?.name}")
        // Newest first, so first() is the most recently started call and last() is the oldest.
        val calls = linphoneApi.calls.sortedWith(CallStartDateComparator())
        // Read before the launch; it is in seconds, and a value of 90 is stored as 90000 ms.
        val startTime = conference.startTime

        coroutineScope.launch(exceptionHandler) {
            when (state) {
                Conference.State.Created -> {
                    // A row is written only when exactly two calls exist; with one or three calls,
                    // Created writes nothing.
                    if (calls.size == 2) {
                        val entity = ConferenceEntity(
                            id = conferenceAddress,
                            firstCallId = calls.first().callId(),
                            secondCallId = calls.last().callId(),
                            startTsMillis = TimeUnit.SECONDS.toMillis(startTime),
                            endTsMillis = null
                        )
                        callLogDao.insertConference(entity)
                    }
                }

                Conference.State.Terminated -> {
                    // Found by the same address used as the id when the row was created.
                    callLogDao.updateConferenceEndTime(conferenceAddress, Instant.now().toEpochMilli())
                }

                else -> {
                    // no-op
                }
            }
        }
    }

    suspend fun getMissedCallsCountAfterTs(ts: Long): Int {
        Logger.i("[callLogs] preparing to fetch missed count after ts: $ts")
        return withContext(coroutineScope.coroutineContext) {
            // Callers compare against a millisecond timestamp such as missedCallsLastResetTs.
            callLogDao.getMissedCallsCountAfterTs(tsMillis = ts).also {
                Logger.i("[callLogs] missed count (after ts: $ts): $it")
            }
        }
    }

    suspend fun getMostRecentCallLog(): CallHistoryItem.CallLogItem? {
        Logger.i("[callLogs] preparing to fetch most recent call log")
        return withContext(coroutineScope.coroutineContext) {
            callLogDao.getLatestCallLog()?.toData()
        }
    }

    private class CallStartDateComparator : Comparator<Call> {
        /**
         * With start dates 100 and 200, the call started at 200 sorts first.
         */
        override fun compare(call1: Call, call2: Call): Int {
            // Sort in descending order: later calls (higher timestamp) come first
            return call2.callLog.startDate.compareTo(call1.callLog.startDate)
        }
    }

    private suspend fun migrateFromLinphone() {
        // Also checked here because the migration coroutine runs after a delay, by which time the
        // state may have changed.
        if (linphoneApi.getGlobalState() != GlobalState.On) return
        Logger.i("[callLogs] linphone is on. trying to migrate logs. ")
        // Keyed by call id: first is the captions flag, second is the audio quality score, with
        // false and 0f when absent.
        val qualityScores = oleloDatabaseHandler.metaData
        val linphoneCallLogs = linphoneApi.getCallLogs2()
        val hasLinphoneLogs = linphoneCallLogs.isNotEmpty()
        val hasInsertedLogs = callLogDao.getCount() > 0

        // Existing rows mean the new store is already in use, so importing could collide with
        // them. Either way, the flag is set so no further attempts are made.
        if (hasInsertedLogs || !hasLinphoneLogs) {
            Logger.w("[callLogs] has linphone call logs=$hasLinphoneLogs / has call logs inserted to new store=$hasInsertedLogs. abandoning call logs migration attempt")
            appPrefs.putBoolean(IS_MIGRATED, true, "")
        } else {
            try {
                Logger.i("[callLogs] preparing to migrate call logs [${linphoneCallLogs.size}] from linphone")
                val missedCallsCount = linphoneApi.getMissedCallsCount()
                // With a missed count of 3, the entry at index 2 gives the reset time, its start
                // seconds converted to millis. If the count exceeds the list size, getOrNull skips
                // the step.
                if (missedCallsCount > 0) linphoneCallLogs
                    .getOrNull(missedCallsCount - 1)
                    ?.let { setMissedCallsLastResetTs(TimeUnit.SECONDS.toMillis(it.startDate)) }

                linphoneCallLogs.forEach { linphoneCallLog ->
                    val callMetaData = qualityScores[linphoneCallLog.callId]
                    val hasCaptions = callMetaData?.first ?: false
                    val audioQualityScore = callMetaData?.second ?: 0f

                    val callLogItem = CallLogFactory.create(
                        linphoneCallLog = linphoneCallLog,
                        hasCaptions = hasCaptions,
                        disconnectedAt = Instant.ofEpochSecond(linphoneCallLog.startDate)
                            .plusSeconds(linphoneCallLog.duration.toLong()),
                        audioQualityScoreOverride = audioQualityScore,
                    )
                    callLogDao.upsert(callLogItem.toEntity())
                }

                Logger.i("[callLogs] call logs [${linphoneCallLogs.size}] migration finished")
                // Set only on success. After a failure the flag stays false, so the next On state
                // retries the whole migration.
                appPrefs.putBoolean(IS_MIGRATED, true, "")
            } catch (throwable: Throwable) {
                Logger.e(throwable, "[callLogs] Something went wrong while migrating call logs")
                Analytics.logEvent("call_logs_migration_failed")
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
        }

        // Sent on success, failure and abandonment alike. The count is the size of the core's
        // list, not the number of rows written.
        Analytics.logEvent("call_logs_migration_finished", bundleOf("count" to linphoneCallLogs.size))
    }

    fun setMissedCallsLastResetTs(toTsMillis: Long? = null) {
        // A null argument means reset as of now.
        appPrefs.putLong(MISSED_CALLS_LAST_RESET_TS_MILLIS, toTsMillis ?: Instant.now().toEpochMilli(), "")
    }

    suspend fun updateCallRatingForCallId(callId: String, rating: Int) {
        Logger.i("[callLogs] preparing to update call log rating ($rating) by call-id: $callId")
        withContext(coroutineScope.coroutineContext) {
            // The rating is narrowed to a Byte, so only values in -128..127 are stored unchanged.
            callLogDao.update(callId = callId, userRating = rating.toByte())
        }
    }

    private suspend fun upsertCallLogWithLimit(entity: CallLogEntity) {
        // The cap of 1000 is applied after every call state upsert, not only on new calls.
        callLogDao.upsert(entity)
        callLogDao.runLimitCleanup(1000)
    }

    suspend fun deleteCallLogByCallIds(callIds: List<String>) {
        Logger.i("[callLogs] preparing to delete call logs by call-ids: $callIds")
        withContext(coroutineScope.coroutineContext) {
            callLogDao.deleteCallLogsByIds(callIds)
        }
    }

    suspend fun getAverageCallRating(): Double {
        return withContext(coroutineScope.coroutineContext) {
            callLogDao.getAverageUserRating()
        }
    }

    suspend fun getCallLogByCallId(callId: String): CallHistoryItem.CallLogItem? {
        Logger.i("[callLogs] preparing to fetch call log by call-id: $callId")
        return withContext(coroutineScope.coroutineContext) {
            callLogDao.getCallLogById(callId)?.toData()
        }
    }

    override suspend fun onGlobalStateChanged(core: Core, state: GlobalState?, message: String) {
        // Read on every global state change, so migration is attempted until the flag is set.
        val callLogsMigrated = appPrefs.getBoolean(IS_MIGRATED, false, "")
        if (state == GlobalState.On && !callLogsMigrated) {
            coroutineScope.launch(exceptionHandler) {
                // Give linphone a short time to load its call logs before migrating
                withTimeoutOrNull(3.seconds) {
                    while (linphoneApi.getCallLogs2().isEmpty()) delay(50L)
                }
                migrateFromLinphone()
            }
        }
    }

    suspend fun getCallLogs(limit: Int): List<CallHistoryItem> {
        Logger.i("[callLogs] preparing to fetch call logs with max limit: $limit")
        return withContext(coroutineScope.coroutineContext) {
            callLogDao.getRecentCallLogs(limit).map { it.toData() }
        }
    }

    suspend fun getCallLogsByContactId(contactId: Long): List<CallHistoryItem> {
        Logger.i("[callLogs] preparing to fetch call logs by contact id: $contactId")
        return withContext(coroutineScope.coroutineContext) {
            callLogDao.getCallLogsByContactId(contactId).map { it.toData() }
        }
    }

    /**
     * Keyed as the exception handler, so adding it to launch replaces any handler inherited from
     * the scope.
     */
    private class CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.e(exception, "[callLogs] Something went wrong while handling call logs entities")
        }
    }

    companion object {
        /**
         * Preference keys; the timestamp under the first is stored in epoch milliseconds.
         */
        private const val MISSED_CALLS_LAST_RESET_TS_MILLIS = "missed_calls_last_reset_ts_millis"
        private const val IS_MIGRATED = "call_logs_migrated"
    }
}
