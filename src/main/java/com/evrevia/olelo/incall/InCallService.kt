/*
 * Bridges the Linphone call engine to one in-call listener by turning live calls into
 * AppCallWithPeerData snapshots. Each snapshot carries the peer's cached name and photo, the
 * formatted number, the audio state and the app-level call state. A fresh list goes out through a
 * replaying shared flow whenever call state, audio devices or outgoing ring ticks change. User
 * actions such as decline, terminate, resume, mute, volume and routing act on the engine, and most
 * of them return the refreshed list directly. Names and photos are cached per peer number until
 * the last call ends, while per-call transient data lasts until clear.
 */
package com.evrevia.olelo.incall

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import com.evrevia.olelo.callhistory.domain.AppCallReason
import com.evrevia.olelo.callhistory.domain.CallHistoryItem
import com.evrevia.olelo.callhistory.domain.CallLogFactory
import com.evrevia.olelo.callhistory.domain.CallLogsStore
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.contacts.data.ContactsService
import com.evrevia.olelo.incall.model.AppCall
import com.evrevia.olelo.incall.model.AppCallWithPeerData
import com.evrevia.olelo.incall.model.CallAudioState
import com.evrevia.olelo.incall.model.CallPeerData
import com.evrevia.olelo.incall.model.OutputAudioDevice
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.utils.AudioRouteUtils
import java.lang.ref.WeakReference
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import o.CallManager
import o.CallStatesCache
import common.Clearable
import common.ConferenceStateListener
import o.DispatcherProvider
import o.DtmfTracker
import common.AppCallsStateListener as InCallListener
import app.core.Logger
import o.PhoneNumberFormatter
import o.ResolvedName
import common.RingTickerListener
import common.SupervisorJobs
import o.VibrationHelper
import common.WebSocketConnection
import common.callId
import common.peerAddress
import o.peerNumber
import org.linphone.core.AudioDevice
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.Reason

@Singleton
class InCallService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val linphoneApi: LinphoneApi,
    private val callManager: CallManager,
    private val contactsService: ContactsService,
    private val audioManager: AudioManager,
    private val displayNameResolver: DisplayNameResolver,
    private val phoneNumberFormatter: PhoneNumberFormatter,
    private val callStatesCache: CallStatesCache,
    private val dtmfTracker: DtmfTracker,
    private val websocketConnection: WebSocketConnection,
    private val outgoingRingTicker: OutgoingRingTicker,
    private val oleloPreferences: org.linphone.settings.OleloPreferences,
    private val callLogsStore: CallLogsStore,
    private val audioRouteUtils: AudioRouteUtils
): Clearable, ConferenceStateListener, RingTickerListener {

    private val scope = CoroutineScope(DispatcherProvider.dispatcher() + SupervisorJobs.create())
    /**
     * Held weakly so this service never keeps the UI listener alive; once it is collected, emitted
     * lists are silently dropped.
     */
    private var listenerRef: WeakReference<InCallListener>? = null
    private var listenerJob: Job? = null

    /**
     * Per-call extra state keyed by call id, such as the outgoing ring count; entries are created
     * on demand and removed only by clear.
     */
    private val transientData = ConcurrentHashMap<String, TransientAppCallData>()
    /**
     * Replay of 1 means a collector that starts late still receives the latest list, which
     * registerListener relies on for its initial delivery.
     */
    private val callsFlow = MutableSharedFlow<List<AppCallWithPeerData>>(replay = 1)

    /**
     * Name and photo caches keyed by the raw peer number; they are filled by performCallResolution
     * and read by buildAppCall.
     */
    private val contactNames = mutableMapOf<String, ResolvedName>()
    private val contactPhotos = mutableMapOf<String, Uri?>()

    /**
     * Only calls with a non-empty call id are reported. When a call's conference is one the user
     * is currently in, the conference's mute flag and output device replace the call's own.
     */
    fun listCalls(): List<AppCallWithPeerData> =
        linphoneApi.calls().filter {
            it.callId.isNotEmpty()
        }.map {
            val speakingInConference = it.conference?.takeIf { it.isIn }
            buildAppCall(
                inputMuted = speakingInConference?.microphoneMuted ?: it.microphoneMuted,
                outputAudioDevice = if (speakingInConference != null) speakingInConference.outputAudioDevice else it.outputAudioDevice,
                state = it.state,
                callLog = CallLogFactory.create(
                    linphoneCallLog = it.callLog,
                    hasCaptions = false,
                )
            )
        }

    /**
     * Fills the name and photo caches for every current call. Because putIfAbsent keeps the first
     * value, a number resolved once keeps that name and photo until onLastCallEnded clears the
     * maps. A call without a peer number is cached under the empty key.
     */
    private suspend fun performCallResolution() {
        for (call in linphoneApi.calls().filter { it.callId.isNotEmpty() }) {
            val peerAddress = call.peerNumber ?: ""
            val calleeNameFromCaller = call.peerAddress?.displayName
            contactNames.putIfAbsent(
                peerAddress,
                displayNameResolver.resolve(
                    number = peerAddress,
                    suggestedName = calleeNameFromCaller
                )
            )
            contactPhotos.putIfAbsent(
                peerAddress,
                contactsService.getContactPhotoUriByNumber(peerAddress, false)
            )
        }
    }

    /**
     * Only the newest listener is kept, and any earlier collection job is cancelled so two
     * collectors never run at once. The job resolves peers first so the first list already has
     * names, then emits that list and collects the flow until it is cancelled.
     */
    fun registerListener(listener: InCallListener) {
        this.listenerRef = WeakReference(listener)
        linphoneApi.addListener("[inCall]", this)
        listenerJob?.cancel()
        listenerJob = scope.launch {
            performCallResolution()
            callsFlow.emit(listCalls())
            callsFlow.collect {
                listenerRef?.get()?.onAppCallsStateChanged(it)
            }
        }
    }

    /**
     * Undoes registerListener; later emits still update the replay cache but reach no listener.
     */
    fun unregisterListener() {
        linphoneApi.removeListener("[inCall]")
        listenerRef?.clear()
        this.listenerJob?.cancel()
    }

    /**
     * An unknown call id is ignored, and the current list is returned either way.
     */
    fun declineCall(callId: String): List<AppCallWithPeerData> {
        linphoneApi.findCall(callId)?.let {
            callManager.declineCall(it, Reason.Declined)
        }
        return listCalls()
    }

    fun terminateCall(callId: String): List<AppCallWithPeerData> {
        linphoneApi.findCall(callId)?.let {
            callManager.terminateCall(it)
        }
        return listCalls()
    }

    /**
     * Calls terminate directly on each found call rather than going through callManager; unknown
     * ids are skipped and nothing is returned.
     */
    fun terminateCalls(callIds: List<String>) {
        callIds.forEach { callId ->
            linphoneApi.findCall(callId)?.let {
                it.terminate()
            }
        }
    }

    /**
     * If the id matches no known device, nothing is routed. Otherwise the first call that is
     * connected, streaming or resuming is routed; with none, the engine's current call is used.
     */
    fun selectAudioDevice(id: String): List<AppCallWithPeerData> {
        val device = linphoneApi.getAudioDevices().firstOrNull { it.id == id } ?: return listCalls()
        val callsInCall = LinphoneApi.allCalls().filter {
            listOf(
                Call.State.Connected,
                Call.State.StreamsRunning,
                Call.State.Resuming
            ).contains(it.state)
        }
        if (callsInCall.isNotEmpty()) {
            val call = callsInCall.first()
            // With two or more active calls, the device is also set on the first call's conference
            // before that call is routed.
            if (callsInCall.size >= 2) {
                for (call in callsInCall) {
                    Logger.i("[inCall] conference: [${call.callId}] has conference [in=${call.conference?.isIn}] / [state=${call.conference?.state?.name}] / [audio=${call.conference?.outputAudioDevice?.deviceName}] / [address=${call.conference?.conferenceAddress?.asString()}")
                }
                // todo: figure out how the fuck to select the specific
                // conference. it seems that getting the states are fine,
                // but the route/device selection is not working as
                // we would expect
                call.conference?.setOutputAudioDevice(device)
            }
            routeAudioDevice(device, call)
        } else {
            linphoneApi.getCore()?.currentCall?.let {
                routeAudioDevice(device, it)
            }
        }
        return listCalls()
    }

    /** The calls go into one conference. */
    fun merge() {
        linphoneApi.addAllToConference()
    }

    fun dismissCall(callId: String) {
        websocketConnection.sendCallDismissed(callId)
    }

    fun acknowledgeCall(callId: String) {
        websocketConnection.sendCallAcknowledged(callId)
    }

    fun resumeCall(callId: String): List<AppCallWithPeerData> {
        linphoneApi.findCall(callId)?.resume()
        return listCalls()
    }

    fun setCallMuted(callId: String, mute: Boolean): List<AppCallWithPeerData> {
        linphoneApi.findCall(callId)?.setMicrophoneMuted(mute)
        return listCalls()
    }

    /**
     * Converts a 0..1 fraction into a target step and walks the voice-call stream toward it one
     * step at a time, re-reading the level after each step. For example, with max 15 and volume
     * 0.5, the target is 7 (toInt truncates); from a current level of 10, the stream is lowered
     * three times. The min and max bounds stop the loops if the device refuses to move further.
     */
    fun setStreamVolume(volume: Float): List<AppCallWithPeerData> {
        try {
            val min = audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL)
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
            var current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            val expected = (max * volume).toInt()
            Logger.i("[inCall] current volume is: $current (min=$min, max=$max)")
            Logger.i("[inCall] expected volume to be: $expected")
            // A target of 0 mutes the stream instead of stepping down, so any volume below 1/max
            // of the range mutes.
            if (expected == 0) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_MUTE, 0)
            } else if (expected < current) {
                while (current > expected && current > min) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0)
                    val previous = current
                    current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                    Logger.i("[inCall] decreased volume to: $current / $max")
                    if (current >= previous) break
                }
            } else if (expected > current) {
                while (current < expected && current < max) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0)
                    val previous = current
                    current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                    Logger.i("[inCall] increased volume to: $current / $max")
                    if (current <= previous) break
                }
            }
        } catch (e: Exception) {
            Logger.w(e, "[inCall] could not adjust stream volume")
        }
        return listCalls()
    }

    fun placeCall(
        number: String,
        analyticsSourceName: String,
    ): List<AppCallWithPeerData> {
        val call = callManager.placeCall(
            destination = number,
            analyticsSourceName = analyticsSourceName,
        )
        // The returned call may be null, in which case a null call id is logged.
        Logger.i("[inCall] placed call with call-id: ${call?.callLog?.callId}")
        return listCalls()
    }

    /**
     * The digit is tracked even when no call matches the id.
     */
    fun sendDtmf(callId: String, code: Char) {
        linphoneApi.findCall(callId)?.sendDtmf(code)
        dtmfTracker.track(callId, code)
    }

    /**
     * Only devices that can play audio are offered as output choices.
     */
    fun getOutputAudioDevices(): List<OutputAudioDevice> =
        linphoneApi.getAudioDevices()
            .filter {
                it.hasCapability(AudioDevice.Capabilities.CapabilityPlay)
            }.map {
                Logger.d("[inCall] audio device: ${it.deviceName} / ${it.type.name}")
                toOutputAudioDevice(it)
            }

    /**
     * Builds one snapshot from a call log entry plus live audio data; every call shares the same
     * stream volume and its bounds.
     */
    private fun buildAppCall(
        inputMuted: Boolean,
        outputAudioDevice: AudioDevice?,
        state: Call.State,
        callLog: CallHistoryItem.CallLogItem,
    ): AppCallWithPeerData {
        val id = callLog.callId
        val peerNumber = callLog.remoteNumber ?: ""
        // A resolved name identical to the raw number is dropped, so the peer is shown by number
        // only.
        val resolvedName = contactNames[peerNumber]?.displayName
            .let { if (it == peerNumber) null else it }
        val photo = contactPhotos[peerNumber]
        val formattedNumber = phoneNumberFormatter.format(peerNumber)
        val peerData = CallPeerData(
            displayName = resolvedName,
            peerNumber = formattedNumber,
            peerPhotoUri = photo,
        )

        val volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
        val min = audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL)
        val audioState = CallAudioState(
            inputMuted = inputMuted,
            outputAudioDevice = outputAudioDevice?.let { toOutputAudioDevice(it) },
            streamVolume = volume,
            streamVolumeMax = max,
            streamVolumeMin = min,
            canAdjustVolume = !audioManager.isVolumeFixed,
        )

        // Creating the transient entry here ensures toAppCallState always receives a non-null
        // holder, even for calls that have never rung.
        val transientData = this.transientData.getOrPut(id) { TransientAppCallData() }
        val appState = toAppCallState(callLog, transientData, state)
        // cached start time is in seconds, call log start date is used as fallback
        val callStartDate = callStatesCache.getStartTimestamp(id)
            ?.times(1000) ?: callLog.startTime.toEpochMilli()
        val appCall = AppCall(
            id = id,
            timestampMillis = callStartDate,
            state = appState,
            audioState = audioState,
        )
        return AppCallWithPeerData(appCall, peerData)
    }

    /**
     * Returns an Error-state snapshot for a call that has a log entry and cached states, when
     * those states contain Error or the log records a reason other than NONE; otherwise it returns
     * null. The snapshot has no live audio data, so the call is shown as unmuted with no output
     * device.
     */
    suspend fun getSnapshotErrorStateForCallId(callId: String): AppCallWithPeerData? {
        // Early-out: only bother if a call log is present
        val callLog = callLogsStore.getCallLogByCallId(callId) ?: return null

        val states = callStatesCache.getStates(callId)
        if (states.isEmpty()) return null

        val lastError = states.lastOrNull { it == Call.State.Error }
        val state = when {
            lastError != null -> lastError
            callLog.reason != AppCallReason.NONE -> Call.State.Error
            else -> null
        }
        if (state == null) {
            return null
        }

        return buildAppCall(
            inputMuted = false,
            outputAudioDevice = null,
            state = state,
            callLog = callLog,
        )
    }

    fun shutdown() {
        linphoneApi.getCore()?.stop()
    }

    /**
     * Bluetooth, A2DP and hearing-aid devices share the Bluetooth route, and any type not listed
     * falls back to the earpiece.
     */
    private fun routeAudioDevice(device: AudioDevice, call: Call) {
        when (device.type) {
            AudioDevice.Type.Bluetooth,
            AudioDevice.Type.BluetoothA2DP,
            AudioDevice.Type.HearingAid -> audioRouteUtils.routeToBluetooth(call)
            AudioDevice.Type.Headset,
            AudioDevice.Type.Headphones -> audioRouteUtils.routeToHeadset(call)
            AudioDevice.Type.Speaker -> audioRouteUtils.routeToSpeaker(call)
            else -> audioRouteUtils.routeToEarpiece(call)
        }
    }

    /**
     * Emptying the caches here means that the next call resolves names and photos again, picking
     * up contact edits.
     */
    override suspend fun onLastCallEnded(core: Core) {
        super.onLastCallEnded(core)
        contactNames.clear()
        contactPhotos.clear()
    }

    /**
     * LinphoneAPI > ConferenceStateListener
     */
    override suspend fun onCallStateChanged(core: Core, call: Call, state: Call.State?, message: String) {
        Logger.i("[inCall] onCallStateChanged($state)")
        performCallResolution()
        if (listOf(Call.State.OutgoingRinging, Call.State.OutgoingEarlyMedia).contains(state)) {
            outgoingRingTicker.startTicker(call.callId, this)
        } else {
            outgoingRingTicker.stopTicker(call.callId)
        }
        callsFlow.emit(listCalls())
    }

    override suspend fun onAudioDeviceChanged(core: Core, audioDevice: AudioDevice) {
        Logger.i("[inCall] onAudioDeviceChanged: ${audioDevice.deviceName} / ${audioDevice.id}")
        callsFlow.emit(listCalls())
    }

    override suspend fun onAudioDevicesListUpdated(core: Core) {
        Logger.i("[inCall] onAudioDevicesListUpdated. new list: ${linphoneApi.getAudioDevices().map { it.deviceName }}")
        callsFlow.emit(listCalls())
    }

    /**
     * OutgoingRingTicker > RingTickerListener
     */
    override fun onOutgoingRingTick(callId: String, ringIteration: Int) {
        Logger.i("[inCall] onOutgoingRingTick($callId, $ringIteration)")
        val call = linphoneApi.findCall(callId)
        if (call == null || !listOf(Call.State.OutgoingRinging, Call.State.OutgoingEarlyMedia).contains(call.state)) {
            outgoingRingTicker.stopTicker(callId)
            return
        }
        if (oleloPreferences.isHapticFeedbackEnabled()) {
            VibrationHelper.vibrate(
                context,
                longArrayOf(
                    0,
                    300,
                    100,
                    300,
                    100,
                    700
                ),
                2,
                false,
            )
        }
        // The ring iteration is stored per call so that buildAppCall can pass it to toAppCallState
        // on the next emit.
        val data = transientData.getOrPut(callId) { TransientAppCallData() }
        data.put(TransientAppCallData.DataType.OUTGOING_RING_COUNT, ringIteration)
        // This callback is not suspending, so the emit runs in the service scope.
        scope.launch {
            callsFlow.emit(listCalls())
        }
    }

    /**
     * Clearable
     */
    override fun clear() {
        linphoneApi.calls().forEach { it.terminate() }
        transientData.clear()
    }

    companion object
}
