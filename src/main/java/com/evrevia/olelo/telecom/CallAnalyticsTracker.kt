/*
 * Collects telemetry for each Linphone call as its state changes and sends it to Firebase
 * Analytics, AppsFlyer and Pendo when the call ends. onCallStateChanged sends each state to a
 * tracker method. Start and ringing states fill callStats and record timestamped events with
 * CallAnalyticsEventReporter, and Connected registers a CallAudioStatsTracker sampler. At End, the
 * tracker computes intervals between the recorded events, plus network, signal, jitter,
 * packet-loss and caption percentiles, into callFinishedStats, then sendCollectedStats turns both
 * maps into bundles. The two stats maps are shared by the whole instance, so the start values of
 * each call are also kept by call id and put back into them when that call ends. They are emptied
 * after the End report or by clear(). Each
 * tracking step catches its own failures and records them to Crashlytics.
 */
package com.evrevia.olelo.telecom

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.LanguageManager
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.appconfig.PendoProxy
import com.evrevia.olelo.block.BlockedCallersRegistry
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.spam.SpamCheckResult
import com.evrevia.olelo.spam.SpamIndicatorService
import common.Analytics
import shared.CallAnalyticsKeys
import shared.CallEndStatsKeys
import shared.CallSessionRegistry
import o.CallStatesCache
import shared.CallTriggerData
import o.CallUtils
import common.Clearable
import common.ConferenceStateListener
import shared.CustomKeys
import o.DeviceInfo
import o.DtmfTracker
import common.FeatureFlagManager
import app.core.Logger
import o.MapBuilder
import shared.PercentileFormatter
import shared.timeTo
import org.linphone.core.Call
import org.linphone.core.Core
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Gets its collaborators through the constructor, keeps per-call state in mutable maps, and
 * is reset through Clearable.clear().
 */
@Singleton
class CallAnalyticsTracker @Inject constructor(
    @ApplicationContext private val context: Context,
    private val languageManager: LanguageManager,
    private val callCaptionsTracker: CallCaptionsTracker,
    private val callStatesCache: CallStatesCache,
    private val dtmfTracker: DtmfTracker,
    private val blockedCallersRegistry: BlockedCallersRegistry,
    private val displayNameResolver: DisplayNameResolver,
    private val spamIndicatorService: SpamIndicatorService,
    private val callTriggerData: CallTriggerData,
    private val connectivityMonitor: ConnectivityMonitor,
    private val networkConnectivityCheck: DeviceInfo,
    private val featureFlagManager: FeatureFlagManager,
) : Clearable, ConferenceStateListener {

    /**
     * Per-call audio samplers keyed by call id. An entry is added at Connected, read when end
     * stats are built, and removed at End.
     */
    private val audioStatsTrackers = mutableMapOf<String, CallAudioStatsTracker>()
    /**
     * Summary values keyed by CallAnalyticsKeys. Some are filled when the call starts and the rest
     * at End, then the whole map is sent as the SPEND_VIRTUAL_CURRENCY event.
     */
    private val callStats = mutableMapOf<String, Any?>()
    /**
     * Timing and quality values keyed by CallEndStatsKeys. They are sent as the
     * call_finished_stats event, and only the call id is written before End.
     */
    private val callFinishedStats = mutableMapOf<String, Any?>()
    private val startStatsByCall = mutableMapOf<String, Map<String, Any?>>()
    private val startFinishedStatsByCall = mutableMapOf<String, Map<String, Any?>>()

    /**
     * Before routing, records the state as a Crashlytics custom key and in callStatesCache. A null
     * state stores null under call_state and falls through to the empty else branch.
     */
    override suspend fun onCallStateChanged(core: Core, call: Call, state: Call.State?, message: String) {
        val logStateName = state?.name?.lowercase()
        CustomKeys.set("call_state", logStateName)
        callStatesCache.set(call, state)
        val callId = CallUtils.callIdOf(call)
        when (state) {
            // An incoming call reports both start and ringing at once, while an outgoing call
            // splits them across OutgoingInit and OutgoingRinging.
            Call.State.IncomingReceived -> {
                Analytics.logEvent(
                    "call_state_update", bundleOf(
                        "call_id" to callId,
                        "call_state" to state.name.lowercase(),
                    )
                )
                trackCallStartStats(call)
                trackRingingStats(call)
            }
            Call.State.OutgoingInit -> trackCallStartStats(call)
            Call.State.OutgoingRinging -> trackRingingStats(call)
            Call.State.IncomingEarlyMedia, Call.State.OutgoingEarlyMedia -> {
                CallAnalyticsEventReporter.report(CallAnalyticsEvent.EarlyMedia(callId))
            }
            Call.State.Connected -> trackAudioConnectedStats(call)
            Call.State.StreamsRunning -> {
                trackStreamsRunningStats(call)
            }
            // The order matters here. trackCallEndStats reads the DTMF sequence, the audio tracker
            // and the reporter events for this call, so those are dropped only after it has sent.
            // The shared maps are cleared last so the next call starts empty.
            Call.State.End -> {
                CallSessionRegistry.endSession(callId)
                callStats.clear()
                callStats.putAll(startStatsByCall.remove(callId).orEmpty())
                callFinishedStats.clear()
                callFinishedStats.putAll(startFinishedStatsByCall.remove(callId).orEmpty())
                trackCallEndStats(call)
                dtmfTracker.clear(callId)
                audioStatsTrackers.remove(callId)
                CallAnalyticsEventReporter.clear(CallUtils.callIdOf(call))
                Logger.d("call-analytics-tracker clearing collected stats")
                callStats.clear()
                callFinishedStats.clear()
            }
            else -> {}
        }
    }

    /**
     * Seeds callStats with the fields known when the call begins, and seeds callFinishedStats with
     * the call id. For outgoing calls it also records the OutgoingStart event that later timings
     * are measured from.
     */
    private suspend fun trackCallStartStats(call: Call) {
        try {
            val callId = CallUtils.callIdOf(call)
            callStats.clear()
            callFinishedStats.clear()
            if (call.dir == Call.Dir.Outgoing) {
                CallAnalyticsEventReporter.report(CallAnalyticsEvent.OutgoingStart(callId))
            }
            // Null when the call has no remote address. In that case CONTACT below is stored as
            // false rather than null.
            val resolvedName = CallUtils.remoteAddressOf(call)?.let { displayNameResolver.resolve(it) }
            callStats[CallAnalyticsKeys.CALL_ID.key] = callId
            callStats[CallAnalyticsKeys.DIRECTION.key] = if (call.dir == Call.Dir.Outgoing) "outbound" else "inbound"
            // TRIGGER is written only when a source was registered for this call id, otherwise the
            // key is absent from the bundle.
            callTriggerData.getSource(callId)?.let{
                callStats[CallAnalyticsKeys.TRIGGER.key] = it
            }
            callStats[CallAnalyticsKeys.UNIT.key] = "seconds"
            callStats[CallAnalyticsKeys.START.key] = CallUtils.durationSeconds(call.callLog)
            callStats[CallAnalyticsKeys.CONTACT.key] = resolvedName?.isContact == true
            callStats[CallAnalyticsKeys.LANGUAGE.key] = languageManager.selectedLanguage
            callStats[CallAnalyticsKeys.NETWORK.key] = networkConnectivityCheck.isConnected()
            callStats[CallAnalyticsKeys.ZONE.key] = TimeZone.getDefault().id
            // Writes the call id so the finished-stats event carries it even if the End-time
            // timing block fails.
            updateCallFinishedStats { stats ->
                stats[CallEndStatsKeys.CALL_ID.key] = callId
            }
            startStatsByCall[callId] = callStats.toMap()
            startFinishedStatsByCall[callId] = callFinishedStats.toMap()
        } catch (e: Throwable) {
            Logger.e(e, "call-analytics-tracker something went wrong while collecting call start stats")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    /**
     * Records the Ringing event. Ringing-based intervals at End need this timestamp, and are left
     * out if it is missing.
     */
    private suspend fun trackRingingStats(call: Call) {
        try {
            val callId = CallUtils.callIdOf(call)
            CallAnalyticsEventReporter.report(CallAnalyticsEvent.Ringing(callId))
        } catch (e: Throwable) {
            Logger.e(e, "call-analytics-tracker something went wrong while collecting call ringing stats")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private suspend fun trackAudioConnectedStats(call: Call) {
        try {
            val callId = CallUtils.callIdOf(call)
            // putIfAbsent means a repeated Connected for the same call keeps the first tracker and
            // the samples it already gathered.
            audioStatsTrackers.putIfAbsent(callId, CallAudioStatsTracker(call))
            CallAnalyticsEventReporter.report(CallAnalyticsEvent.AudioConnected(callId))
        } catch (e: Throwable) {
            Logger.e(e, "call-analytics-tracker something went wrong while collecting call audio connected stats")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private suspend fun trackStreamsRunningStats(call: Call) {
        try {
            val callId = CallUtils.callIdOf(call)
            CallAnalyticsEventReporter.report(CallAnalyticsEvent.StreamsRunning(callId))
        } catch (e: Throwable) {
            Logger.e(e, "call-analytics-tracker something went wrong while collecting call running stats")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Uses two separate try blocks so a failure while filling callStats still lets
     * callFinishedStats be built. sendCollectedStats runs after both either way.
     */
    private suspend fun trackCallEndStats(call: Call) {
        val callId = CallUtils.callIdOf(call)
        try {
            val from = call.callLog.remoteAddress.username
            callStats[CallAnalyticsKeys.DURATION.key] = call.duration.toLong()
            callStats[CallAnalyticsKeys.DIRECTION_TIME.key] = CallSessionRegistry.durationOf(callId)
            callStats[CallAnalyticsKeys.STATUS.key] = call.callLog.status.name.lowercase()
            // -1 marks a call log with no error info, so the key is always present.
            callStats[CallAnalyticsKeys.PROTOCOL.key] = call.callLog.errorInfo?.protocolCode ?: -1
            call.callLog.errorInfo?.phrase?.let { phrase ->
                callStats[CallAnalyticsKeys.ERROR_PHRASE.key] = phrase
            }
            if (call.dir == Call.Dir.Incoming) {
                // A null remote username is checked as an empty string. BLOCKED then holds
                // ccmBlocked, or otherwise the Linphone reason name.
                val isBlocked = blockedCallersRegistry.isBlocked(from ?: "")
                callStats[CallAnalyticsKeys.BLOCKED.key] = if (isBlocked) "ccmBlocked" else call.reason.name
            }
            if (call.dir == Call.Dir.Incoming) {
                from?.let {
                    // skipCache = true forces a fresh lookup at call end. A flagged number is
                    // reported as ignored when it is a contact (checked first) or on the
                    // allowlist, otherwise as yes.
                    callStats[CallAnalyticsKeys.SPAM.key] = when (val result = spamIndicatorService.checkSpam(it)) {
                        SpamCheckResult.NotChecked -> "no"
                        is SpamCheckResult.Flagged -> if (result.isContact) {
                            "ignored for contacts"
                        } else if (result.isAllowlisted) {
                            "ignored due to allowlist"
                        } else {
                            "yes"
                        }
                    }
                }
            }
            // For inputs 1,1,2,2,2 the count is 5 and the repeat count is 3, from the pairs (1,1),
            // (2,2) and (2,2). An empty sequence gives 0 and 0.
            val dtmfInputs = dtmfTracker.getSequence(callId)
            callStats[CallAnalyticsKeys.DTMF_COUNT.key] = dtmfInputs.size
            // Counts consecutive DTMF inputs that repeat the previous digit.
            callStats[CallAnalyticsKeys.DTMF_REPEATS.key] = dtmfInputs.zipWithNext().count { it.first == it.second }
        } catch (e: Throwable) {
            Logger.e(e, "call-analytics-tracker something went wrong while collecting callStats end stats")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        try {
            // Each interval is timeTo between two recorded events. If either event is missing, the
            // safe calls yield null and that key is simply not written.
            updateCallFinishedStats { stats ->
                val preparationStart = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.PreparationStart::class)
                val preparationEnd = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.PreparationEnd::class)
                val earlyMedia = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.EarlyMedia::class)
                val audioConnected = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.AudioConnected::class)
                val streamsRunning = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.StreamsRunning::class)
                val ringing = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.Ringing::class)
                val connected = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.AudioConnected::class)
                // The start-to-ringing interval depends on direction. Incoming calls measure from
                // IncomingStart and IncomingAnswered, outgoing calls from OutgoingStart.
                if (call.dir == Call.Dir.Incoming) {
                    val incomingStart = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.IncomingStart::class)
                    val incomingAnswered = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.IncomingAnswered::class)
                    incomingAnswered?.timeTo(ringing)?.let {
                        stats[CallEndStatsKeys.INCOMING_ANSWERED_TO_RINGING.key] = it.toDouble()
                    }
                    incomingStart?.timeTo(ringing)?.let {
                        stats[CallEndStatsKeys.INCOMING_START_TO_RINGING.key] = it.toDouble()
                    }
                } else {
                    val outgoingStart = CallAnalyticsEventReporter.findEvent(callId, CallAnalyticsEvent.OutgoingStart::class)
                    outgoingStart?.timeTo(ringing)?.let {
                        stats[CallEndStatsKeys.OUTGOING_START_TO_RINGING.key] = it.toDouble()
                    }
                }
                earlyMedia?.timeTo(audioConnected)?.let {
                    stats[CallEndStatsKeys.EARLY_MEDIA_TO_AUDIO_CONNECTED.key] = it.toDouble()
                }
                ringing?.timeTo(streamsRunning)?.let {
                    stats[CallEndStatsKeys.RINGING_TO_STREAMS_RUNNING.key] = it.toDouble()
                }
                connected?.timeTo(streamsRunning)?.let {
                    stats[CallEndStatsKeys.AUDIO_CONNECTED_TO_STREAMS_RUNNING.key] = it.toDouble()
                }
                preparationStart?.timeTo(preparationEnd)?.let {
                    stats[CallEndStatsKeys.PREPARATION_TIME.key] = it.toDouble()
                }

                stats[CallEndStatsKeys.TOTAL_SAMPLES.key] = connectivityMonitor.currentNetworkType()
                val callLog = call.callLog
                // Converts the call log start date from seconds to milliseconds to build the call
                // window. For example, startDate 1000 and duration 90 give a window from 1,000,000
                // to 1,090,000 ms, and the network counts and signal percentiles are taken over
                // that window.
                val callStartTime = callLog.startDate * 1000
                val callEndTime = callStartTime + call.duration * 1000

                stats[CallEndStatsKeys.SAMPLE_COUNT.key] = connectivityMonitor.countNetworkChanges(callStartTime, callEndTime)

                val signalPercentile50 = connectivityMonitor.getSignalPercentile(50, callStartTime, callEndTime)
                val signalPercentile90 = connectivityMonitor.getSignalPercentile(90, callStartTime, callEndTime)
                val signalPercentile95 = connectivityMonitor.getSignalPercentile(95, callStartTime, callEndTime)
                // Joins the three percentiles in the form p50;p90;p95. The same layout is reused
                // for the audio and caption figures below.
                val percentilesString = PercentileFormatter.format(signalPercentile50) + ";" + PercentileFormatter.format(signalPercentile90) + ";" + PercentileFormatter.format(signalPercentile95)
                Logger.d("call-analytics-tracker Signal strength percentiles for $callId: $percentilesString")
                stats[CallEndStatsKeys.PERCENTILES.key] = percentilesString

                // Call quality is stored as a string with three decimals rather than as a number.
                stats[CallEndStatsKeys.QUALITY.key] = String.format("%.3f", callLog.quality)
                Logger.d("call-analytics-tracker Audio tracker exists for $callId: ${audioStatsTrackers[callId] != null}")
                // Present only if Connected created a tracker for this call, otherwise AUDIO is
                // omitted. The value has the form j50;j90;j95#l50;l90;l95, with jitter before the
                // # and packet loss after it.
                audioStatsTrackers[callId]?.let { tracker ->
                    val jitter50 = tracker.jitter(CallAudioStatsTracker.Stat.PERCENTILE_50)
                    val jitter90 = tracker.jitter(CallAudioStatsTracker.Stat.PERCENTILE_90)
                    val jitter95 = tracker.jitter(CallAudioStatsTracker.Stat.PERCENTILE_95)
                    val packetLoss50 = tracker.packetLoss(CallAudioStatsTracker.Stat.PERCENTILE_50)
                    val packetLoss90 = tracker.packetLoss(CallAudioStatsTracker.Stat.PERCENTILE_90)
                    val packetLoss95 = tracker.packetLoss(CallAudioStatsTracker.Stat.PERCENTILE_95)
                    val jitterString = PercentileFormatter.format(jitter50) + ";" + PercentileFormatter.format(jitter90) + ";" + PercentileFormatter.format(jitter95)
                    val packetLossString = PercentileFormatter.format(packetLoss50) + ";" + PercentileFormatter.format(packetLoss90) + ";" + PercentileFormatter.format(packetLoss95)
                    stats[CallEndStatsKeys.AUDIO.key] = "$jitterString#$packetLossString"
                }

                // Caption figures are written only when the captions tracker has data for this
                // call. Each value puts the primary channel before the # and the secondary channel
                // after it.
                callCaptionsTracker.getAnalytics(callId)?.let { captionsStats ->
                    val startDate = call.callLog.startDate
                    val primary = captionsStats.primary
                    val primaryLatency = PercentileFormatter.format(primary.latencyPercentile(50)) + ";" + PercentileFormatter.format(primary.latencyPercentile(90)) + ";" + PercentileFormatter.format(primary.latencyPercentile(95))
                    val secondary = captionsStats.secondary
                    val secondaryLatency = PercentileFormatter.format(secondary.latencyPercentile(50)) + ";" + PercentileFormatter.format(secondary.latencyPercentile(90)) + ";" + PercentileFormatter.format(secondary.latencyPercentile(95))
                    stats[CallEndStatsKeys.CAPTIONS_LATENCY.key] = "$primaryLatency#$secondaryLatency"

                    val primaryGaps = PercentileFormatter.format(captionsStats.primary.gapPercentile(50)) + ";" + PercentileFormatter.format(captionsStats.primary.gapPercentile(90)) + ";" + PercentileFormatter.format(captionsStats.primary.gapPercentile(95))
                    val secondaryGaps = PercentileFormatter.format(captionsStats.secondary.gapPercentile(50)) + ";" + PercentileFormatter.format(captionsStats.secondary.gapPercentile(90)) + ";" + PercentileFormatter.format(captionsStats.secondary.gapPercentile(95))
                    stats[CallEndStatsKeys.CAPTIONS_GAPS.key] = "$primaryGaps#$secondaryGaps"

                    // First-caption and first-text delays are measured from the call log start
                    // date, and each is a single value per channel, not a percentile triple.
                    val primaryFirstDelay = PercentileFormatter.format(captionsStats.primary.firstCaptionDelay(startDate))
                    val secondaryFirstDelay = PercentileFormatter.format(captionsStats.secondary.firstCaptionDelay(startDate))
                    stats[CallEndStatsKeys.CAPTIONS_FIRST_DELAY.key] = "$primaryFirstDelay#$secondaryFirstDelay"

                    val primaryFirstTextDelay = PercentileFormatter.format(captionsStats.primary.firstTextDelay(startDate))
                    val secondaryFirstTextDelay = PercentileFormatter.format(captionsStats.secondary.firstTextDelay(startDate))
                    stats[CallEndStatsKeys.CAPTIONS_FIRST_TEXT_DELAY.key] = "$primaryFirstTextDelay#$secondaryFirstTextDelay"

                    // Duration of each caption, taken from the primary channel first, else from the secondary one.
                    val durations = (captionsStats.primary.startTimes.keys + captionsStats.secondary.startTimes.keys).mapNotNull { key ->
                        val primaryStart = captionsStats.primary.startTimes[key]
                        val primaryEnd = captionsStats.primary.endTimes[key]
                        val secondaryStart = captionsStats.secondary.startTimes[key]
                        val secondaryEnd = captionsStats.secondary.endTimes[key]
                        // Primary wins when both channels have a complete start and end for a key.
                        // A key with no complete pair in either channel gives null and is dropped
                        // by mapNotNull.
                        if (primaryStart != null && primaryEnd != null) {
                            primaryEnd - primaryStart
                        } else if (secondaryStart != null && secondaryEnd != null) {
                            secondaryEnd - secondaryStart
                        } else {
                            null
                        }
                    }
                    // With no complete caption durations, the string nil;nil;nil is stored instead
                    // of percentiles.
                    val captionsInfo = if (durations.isEmpty()) {
                        "nil;nil;nil"
                    } else {
                        val sortedDurations = durations.sorted()
                        // Percentiles are picked by index into the sorted list. With 10 durations
                        // the indexes are 5, 9 and 9, and with 1 duration all three are 0. A value
                        // of 1234 ms becomes 1.234 seconds.
                        val duration50 = sortedDurations.getOrNull(sortedDurations.size / 2)?.let {
                            String.format(Locale.ROOT, "%.3f", it / 1000.0).toDouble()
                        }
                        val duration90 = sortedDurations.getOrNull(sortedDurations.size * 9 / 10)?.let {
                            String.format(Locale.ROOT, "%.3f", it / 1000.0).toDouble()
                        }
                        val duration95 = sortedDurations.getOrNull(sortedDurations.size * 19 / 20)?.let {
                            String.format(Locale.ROOT, "%.3f", it / 1000.0).toDouble()
                        }
                        PercentileFormatter.format(duration50) + ";" + PercentileFormatter.format(duration90) + ";" + PercentileFormatter.format(duration95)
                    }
                    stats[CallEndStatsKeys.CAPTIONS_INFO.key] = captionsInfo
                }
            }
        } catch (e: Throwable) {
            Logger.e(e, "call-analytics-tracker something went wrong while collecting callFinishedStats end stats")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Always reached, so both events are sent even if some fields could not be gathered.
        sendCollectedStats(call)
    }

    /**
     * Runs the block against the shared callFinishedStats map, then logs its size.
     */
    private suspend fun updateCallFinishedStats(block: suspend (MutableMap<String, Any?>) -> Unit) {
        block(callFinishedStats)
        Logger.d("call-analytics-tracker callFinishedStats size: ${callFinishedStats.size}")
    }

    /**
     * Drops all collected data, including the audio trackers of calls still in progress.
     */
    override fun clear() {
        audioStatsTrackers.clear()
        callStats.clear()
        callFinishedStats.clear()
        startStatsByCall.clear()
        startFinishedStatsByCall.clear()
    }

    companion object

    /**
     * Sends the maps as they stand, so it reports whatever the tracking steps managed to fill for
     * the current call.
     */
    fun sendCollectedStats(call: Call) {
        try {
            Logger.i("call-analytics-tracker preparing to send collected stats: ${CallUtils.callIdOf(call)}")
            val callLog = call.callLog
            val duration = call.duration
            val dir = call.dir
            val status = callLog.status.name.lowercase()
            val sipFailCode = callLog.errorInfo?.protocolCode

            val analyticsBundle = MapBuilder.toBundle(callStats)
            val finishedBundle = MapBuilder.toBundle(callFinishedStats)
            Logger.d("call-analytics-tracker call stats bundle: $analyticsBundle")
            Logger.d("call-analytics-tracker call finished bundle: $finishedBundle")

            // The call summary goes out under the standard SPEND_VIRTUAL_CURRENCY event name, and
            // the timing data goes out as call_finished_stats.
            Analytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, analyticsBundle)
            Analytics.logEvent("call_finished_stats", finishedBundle)
            // AppsFlyer revenue
            val durationMinutes = String.format(Locale.ROOT, "%.2f", duration / 60.0).toDouble()
            val revenue = featureFlagManager.rate() * durationMinutes
            val customParams = HashMap<String, Any>()
            customParams["af_revenue"] = revenue
            customParams["af_content_type"] = "billable_usage"
            // af_quantity carries the raw duration in seconds, while af_revenue is based on the
            // rounded minutes.
            customParams["af_quantity"] = duration
            customParams["af_content_id"] = "10001"
            customParams["af_currency"] = "USD"
            AppsFlyerLib.getInstance().logEvent(
                context,
                "af_purchase",
                customParams
            )

            // The Firebase PURCHASE value is the rounded minutes, not the AppsFlyer revenue
            // figure.
            val eventValue = durationMinutes
            val eventCurrency = "USD"

            val firebaseAnalyticsBundle = Bundle().apply {
                putDouble(FirebaseAnalytics.Param.VALUE, eventValue)
                putString(FirebaseAnalytics.Param.CURRENCY, eventCurrency)
            }
            Analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, firebaseAnalyticsBundle)

            val direction = if (dir == Call.Dir.Outgoing) "outbound" else "inbound"
            val eventLanguage = languageManager.selectedLanguage ?: ""
            // The trigger is looked up by the call log's own id, falling back to an empty string
            // when it is null.
            val callTrigger = callTriggerData.getSource(callLog.callId ?: "")
            sendCallInfoEvent(
                duration,
                direction,
                status,
                sipFailCode,
                eventLanguage,
                callTrigger
            )
        } catch (e: Exception) {
            // Only Exception is caught here, so any failure is logged and recorded without leaving
            // the method.
            Logger.e(e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Sends one Call Info event to Pendo. sip_fail_code and source may be null when the call had
     * no error info or no registered trigger.
     */
    fun sendCallInfoEvent(
        durationSeconds: Int,
        direction: String,
        status: String,
        sipFailCode: Int?,
        captionsLanguage: String,
        callTrigger: String?
    ) {
        PendoProxy.trackEvent(
            "Call Info", mapOf(
                "duration_seconds" to durationSeconds,
                "direction" to direction,
                "status" to status,
                "sip_fail_code" to sipFailCode,
                "captions_language" to captionsLanguage,
                "source" to callTrigger
            )
        )
    }
}
