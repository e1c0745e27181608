/*
 * Runs the dialer screen. It keeps a DialerUiState in a mutable flow and publishes it as a
 * DialerScreenState flow. Taps, typed numbers and incoming URIs become calls placed through the
 * call manager. onStart refreshes readiness and registers this view model as a linphone core
 * listener under its tag, and onStop unregisters it, so registration callbacks arrive only between
 * the two. A URI is reduced to a number by extractNumber, shown in the state, and dialed once
 * registration is Ok.
 */
package com.evrevia.olelo.dialer

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.callhistory.CallLogsService
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import com.evrevia.olelo.telecom.ui.CallPresentation
import java.net.URLDecoder
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import common.Analytics
import o.CallManager
import common.ConferenceStateListener
import app.DialerScreenState
import app.DialerUiState
import app.core.Logger
import app.PermissionsManager
import common.ScreenSharedState
import app.TutorialAnchorPositionState
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.RegistrationState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class DialerScreenViewModel @Inject constructor(
    private val callManager: CallManager,
    private val callLogService: CallLogsService,
    private val linphoneApi: LinphoneApi,
    private val permissionsManager: PermissionsManager,
    private val callPresentation: CallPresentation,
    val tutorialAnchorPositionState: TutorialAnchorPositionState,
    sharedState: ScreenSharedState
) : BaseViewModel(sharedState), ConferenceStateListener {

    private val mutableUiState =
        MutableStateFlow(
            DialerUiState(
                permissionsGranted = permissionsManager.hasPermissions()
            )
        )

    /**
     * Eagerly starts collecting in viewModelScope at once, and the initial value is the mapped
     * current state, so value is usable before any collector subscribes.
     */
    val uiState: StateFlow<DialerScreenState> = mutableUiState
        .map { it.toScreenState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = mutableUiState.value.toScreenState()
        )

    override val screenState: ScreenState get() = ScreenState.Dialer

    val tag: String
        get() = "[dialer]"

    override fun onStart() {
        super.onStart()
        // linphoneReady is seeded from isInCall rather than from registration; the registration
        // callbacks later overwrite it.
        mutableUiState.update { currentState ->
            currentState.copy(linphoneReady = linphoneApi.isInCall())
        }
        linphoneApi.registerCoreListener(tag, this)
    }


    override fun onStop() {
        super.onStop()
        linphoneApi.unregisterCoreListener(tag)
    }

    fun onDial(number: String?) {
        Logger.i("$tag onDial($number)")
        // A non-empty entry with no digit anywhere, such as "*#", is refused; "*97" passes because
        // one digit is enough to match.
        if (number != null && number.isNotEmpty() && !number.contains(Regex("\\d+"))) {
            Logger.w("$tag dialed number has no digits. not trying to dial")
            return
        }
        if (number == null || number.isEmpty()) {
            // With nothing entered, prefill the number of the most recent call log entry
            viewModelScope.launch {
                // This only fills in the number and places no call. An empty log leaves the state
                // unchanged.
                val callLogs = callLogService.get()
                val callLog = callLogs.firstOrNull()
                if (callLog != null) {
                    mutableUiState.update { currentState ->
                        currentState.copy(
                            number = callLog.number
                        )
                    }
                }
            }
            return
        }
        callManager.placeCall(number, "dialer-call")
    }

    fun onDialVoicemail() {
        Logger.i("$tag onDialVoicemail")
        callManager.placeCall("*97", "dialer-voicemail")
    }

    fun onDialerCharTap(character: Char) {
        Logger.i("$tag onDialerCharTap($character)")
        // Stopping first cuts off any tone still playing, so rapid taps don't overlap.
        linphoneApi.stopDtmf()
        linphoneApi.playDtmf(character, 100)
    }

    fun onEraseAllTap() {
        Logger.i("$tag onEraseAllTap()")
        // The number is set to an empty string here, while resetUiState uses null; onDial treats
        // both the same way.
        mutableUiState.update { currentState ->
            currentState.copy(number = "")
        }
    }

    fun resetUiState() {
        mutableUiState.update { currentState ->
            currentState.copy(number = null)
        }
    }

    fun onGetStarted() {
        Analytics.trackEvent("lets get set up", label = "get started")
        permissionsManager.requestPermissions()
        // permissionsGranted is set to true right after the request is made, without waiting for
        // its result.
        mutableUiState.update { currentState ->
            currentState.copy(permissionsGranted = true)
        }
    }

    fun onReturnToCallTap() {
        Logger.i("$tag onReturnToCallTap()")
        // Only the first call in the list is presented. With no calls, nothing happens.
        val activeCall = linphoneApi.calls.firstOrNull()
        if (activeCall != null) {
            callPresentation.presentConnectedCall(activeCall)
        }
    }

    // Retries every 500 ms, up to four more times, until linphone is registered
    private fun placeCallWithLinearCheck(dialedNumber: String, attempt: Int) {
        // The attempts run 0 to 4, about 2 s in all. If registration is still not Ok on attempt 4,
        // nothing is dialed and the number stays in the state.
        if (LinphoneApi.registrationState == RegistrationState.Ok) {
            // The number is cleared before placing the call, so the field no longer shows the
            // deep-link number.
            mutableUiState.update { currentState ->
                currentState.copy(number = null)
            }
            Logger.i("$tag linphone is ready. placing new outgoing call")
            callManager.placeCall(dialedNumber, "dialer-deeplink")
        } else if (attempt < 4) {
            Logger.i("$tag linphone isn't ready. delaying new outgoing call. attempt=%d", attempt)
            // Each retry runs in viewModelScope, so any pending retries are cancelled when the
            // view model is cleared.
            viewModelScope.launch {
                delay(500.milliseconds)
                placeCallWithLinearCheck(dialedNumber, attempt + 1)
            }
        }
    }

    fun onDialFromUri(data: String?) {
        val dialedNumber = extractNumber(data)
        dialedNumber?.let {
            Logger.i("$tag dial with number: %s", it)
            mutableUiState.update { currentState ->
                currentState.copy(number = it)
            }
            // Attempt 0 checks at once, so an already registered core dials with no delay.
            placeCallWithLinearCheck(it, 0)
        }
    }

    override suspend fun onRegistrationSucceeded(core: Core) {
        mutableUiState.update { currentState ->
            currentState.copy(number = "", linphoneReady = true)
        }
    }

    override suspend fun onRegistrationFailed(core: Core) {
        mutableUiState.update { currentState ->
            currentState.copy(number = "", linphoneReady = false)
        }
    }
    
    companion object {
        /**
         * The string is URL-decoded first, then one prefix is stripped. For example,
         * "tel%3A%2B15551234" decodes to "tel:+15551234" and returns "+15551234", and
         * "sip:alice@host" returns "alice@host". Any other scheme returns null.
         */
        fun extractNumber(intentDataAsString: String?): String? {
            if (intentDataAsString == null) {
                return null
            }
            var dialedNumber: String? = intentDataAsString
            try {
                dialedNumber = URLDecoder.decode(dialedNumber, "UTF-8")
            } catch (e: Exception) {
                // If decoding fails, the raw string is kept and the prefix check still runs on it.
                Logger.e(e, "[dialer] Unable to decode URI $dialedNumber")
            }

            return when {
                dialedNumber != null && dialedNumber.startsWith("sip:") -> {
                    dialedNumber.substring("sip:".length)
                }

                dialedNumber != null && dialedNumber.startsWith("tel:") -> {
                    dialedNumber.substring("tel:".length)
                }

                else -> null
            }
        }
    }
}
