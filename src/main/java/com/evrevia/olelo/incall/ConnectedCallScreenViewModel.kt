/*
 * Backs the connected-call screen by keeping one ConnectedCallState in a MutableStateFlow and
 * publishing its derived ConnectedCallUiState as uiState. Call lists and audio outputs arrive
 * through updateState, caption lists through the LiveCaptionsListener callback, and status checks
 * through the AppStatusListener callback, and every path writes into that single state with
 * update. Captions are shown only for calls that are connected and not on hold, and outgoing
 * speech is filtered before messages are mapped to items and reported to CallCaptionsTracker.
 * Captions and status events flow in only after onStart registers this object; onStop detaches
 * only the caption listener.
 */
package com.evrevia.olelo.incall

import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import com.evrevia.olelo.incall.model.AppCallState
import com.evrevia.olelo.incall.model.AppCallWithPeerData
import com.evrevia.olelo.incall.model.OutputAudioDevice
import com.evrevia.olelo.telecom.CallCaptionsTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import common.Analytics
import common.AppPreferences
import common.AppStatusEventListener as AppStatusListener
import common.CallScreenState
import com.evrevia.olelo.incall.compose.CallScreenUiState
import shared.CaptionItemMapper
import o.CaptionMessage
import shared.ConnectedCallState
import shared.ConnectedCallUiState
import shared.FontSizePrefs
import shared.LiveCaptionRegistrar
import shared.LiveCaptionsListener
import app.core.Logger
import shared.PictureInPictureFlag
import shared.PrivacyTimeTracker
import common.AppStatusCenter as StatusCenter
import kotlin.reflect.KClass
import com.evrevia.olelo.linphone.LinphoneApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ConnectedCallScreenViewModel @Inject constructor(
    oleloPreferences: org.linphone.settings.OleloPreferences,
    private val inCallService: InCallService,
    private val liveCaptionMessagesRegistrar: LiveCaptionRegistrar,
    private val prefs: AppPreferences,
    private val privacyTimeTracker: PrivacyTimeTracker,
    private val analytics: Analytics,
    private val statusCenter: StatusCenter,
    pictureInPictureFlag: PictureInPictureFlag,
    private val callCaptionsTracker: CallCaptionsTracker,
) : ActiveCallScreenViewModel<CallScreenUiState, CallScreenState>(inCallService, analytics), LiveCaptionsListener, AppStatusListener {
    companion object {
        private const val ANSWER_CALL_ACTION = "com.captioncall.ANSWER_CALL_ACTION"
        private const val NOTIFICATION_ID = "NOTIFICATION_ID"
    }

    private val fontSizePrefs = FontSizePrefs(oleloPreferences)
    /**
     * Remembers the most recent connected call so that an empty call list can still show that
     * call's error snapshot; it stays empty until a connected call is seen.
     */
    private var lastCallId: String = ""
    private val mutableState = MutableStateFlow(
        ConnectedCallState(
            calls = inCallService.listCalls(),
            audioOutputs = inCallService.getOutputAudioDevices(),
            captions = listOf(),
            fontSize = fontSizePrefs.fontSize,
            showCaptions = true,
            pipButtonAvailable = !pictureInPictureFlag.isPipActive && pictureInPictureFlag.isEnabled && pictureInPictureFlag.isAvailable,
        ))
    /**
     * Eager sharing starts the mapping at once, and the initial value is computed from the current
     * state, so collectors always get a value without waiting.
     */
    val uiState: StateFlow<ConnectedCallUiState> = mutableState
        .map { it.uiState }
        .stateIn(viewModelScope, SharingStarted.Eagerly, mutableState.value.uiState)

    override val viewName get() = "call"
    override val logTag get() = "[connectedCall]"

    override fun updateState(callsWithPeers: List<AppCallWithPeerData>?, availableAudioOutputs: List<OutputAudioDevice>?) {
        // Captions are refreshed from the registrar only when exactly one call is connected and
        // off hold; with two such calls, or none, the caption list is left as it was. This check
        // reads the call list before the new one below is applied.
        val connectedCalls = mutableState.value.calls.filter { it.appCall.state is AppCallState.Connected && !it.appCall.state.onHold }
        if (connectedCalls.size == 1) {
            val messages = connectedCalls.single().appCall.id.let {
                liveCaptionMessagesRegistrar.getMessagesForCallId(it)
            }
            if (messages.isNotEmpty()) {
                updateWithMessages(messages)
            }
        }
        // update all calls
        viewModelScope.launch {
            val updatedCallsWithMetadata = callsWithPeers
            // A null list keeps the current calls. A non-empty list replaces them. An empty list
            // falls back to the error snapshot for lastCallId, or to no calls if there is none.
            val updatedCalls = when {
                updatedCallsWithMetadata == null -> mutableState.value.calls
                updatedCallsWithMetadata.isNotEmpty() -> updatedCallsWithMetadata
                else -> inCallService.getSnapshotErrorStateForCallId(lastCallId)?.let { listOf(it) } ?: listOf()
            }
            mutableState.update { state ->
                state.copy(
                    calls = updatedCalls,
                    audioOutputs = availableAudioOutputs ?: state.audioOutputs,
                    privacyHidden = prefs.isPrivacyEnabled
                )
            }
            // Takes the first connected call in the new list, ignoring hold state; when the list
            // is null or has no connected call, the previous id is kept.
            lastCallId = updatedCallsWithMetadata?.find { it.appCall.state is AppCallState.Connected }?.appCall?.id ?: lastCallId
        }
    }

    override fun onAppStatusEvents(events: List<AppStatusCheck>) {
        mutableState.update { state ->
            state.copy(
                statusEvent = events.maxByOrNull { it.priority.rank }
            )
        }
    }

    fun onAppStatusEventTapped(event: AppStatusCheck) {
        Logger.i("$logTag onAppStatusEventTapped($event)")
        statusCenter.post(event)
        // Re-reads the calls from the service because posting the event may have changed them.
        mutableState.update { it.copy(calls = inCallService.listCalls()) }
    }

    fun onCaptionsToggle(callId: String, newShowState: Boolean) {
        Logger.i("$logTag onCaptionsToggle($callId, $newShowState)")
        if (newShowState) {
            inCallService.acknowledgeCall(callId)
            privacyTimeTracker.startTracking(callId)
        } else {
            inCallService.dismissCall(callId)
            privacyTimeTracker.stopTracking(callId)
        }
        mutableState.update { it.copy(showCaptions = newShowState) }
    }

    fun onDialerCharTap(callId: String, char: Char) {
        Logger.i("$logTag onDialerCharTap($callId, $char)")
        inCallService.sendDtmf(callId, char)
    }

    override fun getEventClasses(): List<KClass<out AppStatusCheck>> =
        listOf(
            AppStatusCheck.CallEvent.CallConnectedEvent::class,
            AppStatusCheck.CallEvent.CallEndedEvent::class,
            AppStatusCheck.SystemEvent.AudioRouteChangedEvent::class,
        )

    fun onFocusChanged(hasFocus: Boolean) {
        Logger.i("$logTag onFocusChanged($hasFocus)")
        if (hasFocus) {
            // Polling happens only when focus is gained, so status checks are refreshed whenever
            // the screen returns to the front.
            statusCenter.onFocusChanged(this)
        }
    }

    fun onFontSizeChanged(newSize: Int) {
        Logger.i("$logTag onFontSizeChanged($newSize)")
        // The value is read back from the preferences rather than taken from newSize, so the state
        // shows whatever the preferences actually stored.
        fontSizePrefs.fontSize = newSize
        mutableState.update {
            it.copy(fontSize = fontSizePrefs.fontSize)
        }
    }

    fun onMergeCalls() {
        Logger.i("$logTag onMergeCalls()")
        inCallService.merge()
    }

    override fun onMuteChanged(callId: String, newMuteState: Boolean) {
        super.onMuteChanged(callId, newMuteState)
        // Polls status after the mute change so that status events reflecting the new mute state
        // reach the screen.
        statusCenter.onFocusChanged(this)
    }

    fun onNewIntent(intent: Intent) {
        Logger.i("$logTag onNewIntent(${intent.data})")
        when(intent.action) {
            ANSWER_CALL_ACTION ->
                intent.extras
                    ?.getString(NOTIFICATION_ID)
                    ?.let(LinphoneApi::findCall)
                    ?.accept()
            else -> Unit
        }
        updateState(inCallService.listCalls())
    }

    override fun onStart() {
        super.onStart()
        // Both registrations are needed before onMessagesUpdated and onStatusEvents are called for
        // this screen.
        liveCaptionMessagesRegistrar.register(this)
        statusCenter.register(logTag, this)
    }

    override fun onStop() {
        super.onStop()
        // Only the caption listener is removed here; the status-center registration from onStart
        // stays in place.
        liveCaptionMessagesRegistrar.unregister(this)
    }

    fun onUnholdCall(callId: String) {
        Logger.i("$logTag onUnholdCall($callId)")
        viewModelScope.launch {
            val updatedCalls = inCallService.resumeCall(callId)
            mutableState.update { state ->
                // Update captions after resuming call
                updateWithMessages(liveCaptionMessagesRegistrar.getMessagesForCallId(callId))
                state.copy(
                    calls = updatedCalls
                )
            }
        }
    }

    override fun onMessagesUpdated(callId: String, captions: List<CaptionMessage>) {
        Logger.d("$logTag onMessagesUpdated($callId : ${captions.lastOrNull()})")
        val connectedCalls = mutableState.value.calls.filter {
            it.appCall.state is AppCallState.Connected && !it.appCall.state.onHold
        }
        // With no connected, unheld call there is nothing to display, so the update is dropped.
        if (connectedCalls.isEmpty()) {
            return
        }
        // ignore messages for calls that aren't connected and off hold
        if (connectedCalls.any { it.appCall.id == callId }) {
            updateWithMessages(captions)
        }
    }

    private fun updateWithMessages(messages: List<CaptionMessage>) {
        Logger.d("$logTag updateWithMessages: received ${messages.size} messages")

        mutableState.update { state ->
            // Filter out outgoing (self) messages when two or more calls are connected
            val connectedCalls = state.calls.count {
                it.appCall.state is AppCallState.Connected && !it.appCall.state.onHold
            }
            // For example, with two unheld connected calls an outgoing message is removed, while
            // an incoming one is kept. With one such call, an outgoing message is kept only if
            // showOwnCaptions is true.
            val multipleConnectedCalls = connectedCalls >= 2

            val filteredMessages = messages
                .filter { !(multipleConnectedCalls && it.speaker.isOutgoing) }
                .filter { if (it.speaker.isOutgoing) prefs.showOwnCaptions() else true }
            Logger.d("$logTag updateWithMessages: filtered to ${filteredMessages.size} messages")

            val captionItems = filteredMessages
                .map(CaptionItemMapper::map)

            // When several items share a key, distinctBy keeps the first occurrence, in message
            // order.
            val uniqueCaptions = captionItems.distinctBy { it.key }

            // Every message that passed the filters is reported, including those whose items were
            // later removed as duplicate keys, by its channel, turn and version.
            for (raw in filteredMessages) {
                callCaptionsTracker.markUiRendered(
                    callId = raw.callId,
                    channel = raw.channel.index,
                    turnId = raw.turnId,
                    tSeq = raw.tSeq
                )
            }

            state.copy(
                captions = uniqueCaptions,
            )
        }
    }
}
