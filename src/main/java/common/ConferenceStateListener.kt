package common

import org.linphone.core.Account
import org.linphone.core.AudioDevice
import org.linphone.core.Call
import org.linphone.core.CallLog
import org.linphone.core.CallStats
import org.linphone.core.Conference
import org.linphone.core.ConferenceInfo
import org.linphone.core.Core
import org.linphone.core.GlobalState
import org.linphone.core.RegistrationState

/**
 * The app's listener of core events, registered under a key with LinphoneApi (or
 * CoreListenerRegistry) and called by LinphoneProxyCoreListener in a coroutine. Every callback does
 * nothing unless overridden. The core's "call-id updated" and "last call ended" events also reach
 * onCallIdChanged and onCallsEnded, and its global state On and Off reach onCoreStarted and
 * onCoreStopped.
 */
interface ConferenceStateListener {
    suspend fun onAccountRegistrationStateChanged(core: Core, account: Account, state: RegistrationState?, message: String) {
        when (state) {
            RegistrationState.Ok -> onRegistrationSucceeded(core)
            RegistrationState.Failed -> onRegistrationFailed(core)
            else -> {}
        }
    }

    suspend fun onRegistrationSucceeded(core: Core) {}

    suspend fun onRegistrationFailed(core: Core) {}

    suspend fun onAudioDeviceChanged(core: Core, audioDevice: AudioDevice) {}

    suspend fun onAudioDevicesListUpdated(core: Core) {}

    suspend fun onCallIdUpdated(core: Core, previousCallId: String, currentCallId: String) {
        onCallIdChanged(core, previousCallId, currentCallId)
    }

    suspend fun onCallIdChanged(core: Core, previousCallId: String, currentCallId: String) {}

    suspend fun onCallLogUpdated(core: Core, callLog: CallLog) {}

    suspend fun onCallStateChanged(core: Core, call: Call, state: Call.State?, message: String) {}

    suspend fun onCallStatsUpdated(core: Core, call: Call, callStats: CallStats) {}

    suspend fun onConferenceInfoReceived(core: Core, conferenceInfo: ConferenceInfo) {}

    suspend fun onConferenceStateChanged(core: Core, conference: Conference, state: Conference.State?) {}

    suspend fun onFirstCallStarted(core: Core) {}

    suspend fun onGlobalStateChanged(core: Core, state: GlobalState?, message: String) {
        when (state) {
            GlobalState.On -> onCoreStarted(core)
            GlobalState.Off -> onCoreStopped(core)
            else -> {}
        }
    }

    suspend fun onCoreStarted(core: Core) {}

    suspend fun onCoreStopped(core: Core) {}

    suspend fun onLastCallEnded(core: Core) {
        onCallsEnded(core)
    }

    suspend fun onCallsEnded(core: Core) {}
}
