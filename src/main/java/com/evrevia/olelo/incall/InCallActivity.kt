/*
 * Hosts the in-call screens, opened by the call notification's full-screen intent and by the
 * telecom layer when a call rings in, goes out or connects. It shows the screen of the call's
 * stage: incoming, outgoing, connected, or failed after an outgoing call could not connect; each
 * screen says when the stage is over. A call that rings in or goes out later (a retry from the
 * failed screen, say) brings its own screen. With no call at all, the activity finishes.
 */
package com.evrevia.olelo.incall

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevia.olelo.callerid.CallerIdService
import com.evrevia.olelo.compose.theme.OleloTheme
import com.evrevia.olelo.incall.compose.CallFailedScreen
import com.evrevia.olelo.incall.compose.ConnectedCallScreen
import com.evrevia.olelo.incall.compose.IncomingCallScreen
import com.evrevia.olelo.incall.compose.OutgoingCallScreen
import com.evrevia.olelo.linphone.LinphoneApi
import common.Analytics
import common.ConferenceStateListener
import common.callId
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import o.DeviceInfo
import o.PhoneNumberFormatter
import org.linphone.core.Call
import org.linphone.core.Core

@AndroidEntryPoint(ComponentActivity::class)
class InCallActivity : Hilt_InCallActivity(), ConferenceStateListener {
    @Inject
    lateinit var inCallService: InCallService

    @Inject
    lateinit var phoneNumberFormatter: PhoneNumberFormatter

    @Inject
    internal lateinit var callerIdService: CallerIdService

    @Inject
    lateinit var deviceInfo: DeviceInfo

    private sealed class Stage {
        data class Incoming(val callId: String) : Stage()
        data class Outgoing(val callId: String) : Stage()
        object Connected : Stage()
        data class Failed(val callId: String, val name: String, val number: String, val reason: CallEndReason) : Stage()
    }

    private var stage by mutableStateOf<Stage?>(null)

    /** The connected screen's view model, which takes the intents the screen is opened with again (a notification's action). */
    private val connectedCall: ConnectedCallScreenViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stage = stageOfCalls() ?: run {
            finish()
            return
        }
        LinphoneApi.registerCoreListener(LISTENER_KEY, this)
        setContent {
            OleloTheme {
                when (val current = stage) {
                    is Stage.Incoming -> IncomingCallScreen(
                        modifier = Modifier,
                        viewModel = hiltViewModel<IncomingCallScreenViewModel>(key = current.callId),
                        onFinish = ::finish,
                        onCallConnected = { stage = Stage.Connected },
                    )
                    is Stage.Outgoing -> OutgoingCallScreen(
                        modifier = Modifier,
                        viewModel = viewModel(key = current.callId) {
                            OutgoingCallScreenViewModel(current.callId, inCallService, Analytics, phoneNumberFormatter)
                        },
                        onFinish = ::finish,
                        onCallConnected = { stage = Stage.Connected },
                        onCallDisconnected = { name, callId, code -> stage = failedStage(name, callId, code) },
                    )
                    Stage.Connected -> ConnectedCallScreen(
                        viewModel = hiltViewModel<ConnectedCallScreenViewModel>(),
                        onFinish = ::finish,
                    )
                    is Stage.Failed -> CallFailedScreen(
                        viewModel = viewModel(key = current.callId) {
                            CallFailedScreenViewModel(
                                current.callId, current.name, current.number, SOURCE, current.reason,
                                inCallService, callerIdService, deviceInfo,
                            )
                        },
                        onDismissTapped = ::finish,
                    )
                    null -> Unit
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        connectedCall.onNewIntent(intent)
    }

    override fun onDestroy() {
        LinphoneApi.unregisterCoreListener(LISTENER_KEY)
        super.onDestroy()
    }

    /** A call that starts ringing in or going out takes over the screen. */
    override suspend fun onCallStateChanged(core: Core, call: Call, state: Call.State?, message: String) {
        when (state) {
            Call.State.IncomingReceived -> stage = Stage.Incoming(call.callId)
            Call.State.OutgoingInit -> stage = Stage.Outgoing(call.callId)
            else -> Unit
        }
    }

    /** The stage of the engine's calls: ringing in first, then going out, then connected. */
    private fun stageOfCalls(): Stage? {
        val calls = LinphoneApi.getCalls()
        val outgoing = listOf(Call.State.OutgoingInit, Call.State.OutgoingProgress, Call.State.OutgoingRinging, Call.State.OutgoingEarlyMedia)
        val incoming = listOf(Call.State.IncomingReceived, Call.State.IncomingEarlyMedia)
        return when {
            calls.any { it.state in incoming } -> Stage.Incoming(calls.first { it.state in incoming }.callId)
            calls.any { it.state in outgoing } -> Stage.Outgoing(calls.first { it.state in outgoing }.callId)
            calls.isNotEmpty() -> Stage.Connected
            else -> null
        }
    }

    /** The number to call again is the one the failed call went to. */
    private fun failedStage(name: String, callId: String, code: Int): Stage.Failed {
        val number = LinphoneApi.getCallLogs2().firstOrNull { it.callId == callId }?.remoteAddress?.username ?: name
        return Stage.Failed(callId, name, number, CallEndReason.fromCode(code))
    }

    private companion object {
        const val LISTENER_KEY = "[inCallActivity]"
        const val SOURCE = "in-call"
    }
}
