/*
 * Backs the incoming-call screen: it follows the call that rings in (the first ringing call it
 * sees) through the in-call service's call lists, and shows its caller, marked when the number is
 * likely spam. Once the call no longer rings it tells the screen whether it was answered (the
 * connected screen takes over) or is gone. Answering accepts the call on the engine; declining
 * goes through the in-call service.
 */
package com.evrevia.olelo.incall

import androidx.lifecycle.viewModelScope
import app.core.Logger
import com.evrevia.olelo.incall.model.AppCallState
import com.evrevia.olelo.incall.model.AppCallWithPeerData
import com.evrevia.olelo.incall.model.OutputAudioDevice
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.spam.SpamIndicatorService
import common.Analytics
import common.IncomingCallUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class IncomingCallScreenViewModel @Inject constructor(
    private val inCallService: InCallService,
    private val linphoneApi: LinphoneApi,
    private val spamIndicatorService: SpamIndicatorService,
    analytics: Analytics,
) : ActiveCallScreenViewModel<IncomingCallUiState, IncomingCallUiState>(inCallService, analytics) {

    override val logTag get() = "[incomingCall]"
    override val viewName get() = "Incoming Call"

    private val mutableUiState = MutableStateFlow<IncomingCallUiState>(IncomingCallUiState.UiStateEmpty)
    val uiState: StateFlow<IncomingCallUiState> = mutableUiState.asStateFlow()

    /** The ringing call this screen is for, once seen. */
    private var incomingCallId: String? = null

    override fun updateState(callsWithPeers: List<AppCallWithPeerData>?, availableAudioOutputs: List<OutputAudioDevice>?) {
        val calls = callsWithPeers ?: return
        val callId = incomingCallId
            ?: calls.firstOrNull { it.appCall.state == AppCallState.Incoming }?.appCall?.id?.also { incomingCallId = it }
            ?: return
        val call = calls.firstOrNull { it.appCall.id == callId }
        when (call?.appCall?.state) {
            AppCallState.Incoming -> viewModelScope.launch {
                val number = call.peerData.peerNumber
                // Checked on the engine's call, as its notification is, so the two agree.
                val spam = linphoneApi.findCall(callId)?.let { spamIndicatorService.checkSpam(it) }
                // The call may have been answered or ended while the number was checked.
                if (mutableUiState.value is IncomingCallUiState.UiStateConnected) return@launch
                mutableUiState.value = IncomingCallUiState.UiStateInfo(
                    callId = callId,
                    name = call.peerData.displayName,
                    number = number,
                    photoUri = call.peerData.peerPhotoUri,
                    isSpam = spam?.isSpam == true,
                )
            }
            is AppCallState.Connected -> mutableUiState.value = IncomingCallUiState.UiStateConnected(isConnected = true)
            else -> mutableUiState.value = IncomingCallUiState.UiStateConnected(isConnected = false)
        }
    }

    fun onAnswerCall(callId: String) {
        Logger.i("$logTag onAnswerCall($callId)")
        linphoneApi.findCall(callId)?.accept()
    }

    fun onDeclineCall(callId: String) {
        Logger.i("$logTag onDeclineCall($callId)")
        viewModelScope.launch {
            updateState(inCallService.declineCall(callId))
        }
    }
}
