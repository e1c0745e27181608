/*
 * Wraps the Linphone Core held in CoreHolder behind one singleton, so callers never touch the core
 * directly. Almost every member reads CoreHolder.core on each call and turns a missing core into
 * null, false, 0, an empty list or RegistrationState.None instead of failing. Listener
 * registration goes through CoreListenerRegistry under a string key, and the same key later
 * removes the listener. The shared scope and exceptionHandler are exposed so that callers can run
 * core work on the IO dispatcher and have failures recorded in Crashlytics and logged.
 */
package com.evrevia.olelo.linphone

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import common.ConferenceStateListener
import o.CoreHolder
import app.core.CoreListenerRegistry
import o.DispatcherProvider
import app.core.Logger
import org.linphone.core.Address
import org.linphone.core.AudioDevice
import org.linphone.core.Call
import org.linphone.core.CallParams
import org.linphone.core.Core
import org.linphone.core.GlobalState
import org.linphone.core.Player
import org.linphone.core.Reason
import org.linphone.core.RegistrationState

/**
 * This class provides an abstraction layer to interact with specific methods of the org.linphone.core.Core
 */
object LinphoneApi {
    private val ioDispatcher = DispatcherProvider.io()
    /**
     * SupervisorJob keeps one failing coroutine from cancelling its siblings in this shared scope.
     */
    val scope = CoroutineScope(ioDispatcher + SupervisorJob())
    /**
     * Only takes effect when a caller adds it to a launch. Each uncaught exception is both sent to
     * Crashlytics and logged as an error.
     */
    val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        FirebaseCrashlytics.getInstance().recordException(exception)
        Logger.e(exception, "Something went wrong while communicating with Linphone")
    }

    /**
     * Getters are evaluated on every access, so they follow CoreHolder.core if it is replaced or
     * cleared.
     */
    fun isInCall(): Boolean = CoreHolder.core?.inCall() ?: false

    val isInConference: Boolean
        get() = CoreHolder.core?.isInConference ?: false

    val isNetworkReachable: Boolean
        get() = CoreHolder.core?.isNetworkReachable ?: false

    val hasCore: Boolean
        get() = CoreHolder.core != null

    fun pauseAllCalls() {
        CoreHolder.core?.pauseAllCalls()
    }

    fun playDtmf(dtmf: Char, duration: Int) {
        CoreHolder.core?.playDtmf(dtmf, duration)
    }

    fun attachCore(core: Core) =
        CoreListenerRegistry.attach(core)

    /**
     * Suspends for 100 ms before asking the core to reload, so it can only be called from a
     * coroutine. When the core is missing, the reload is skipped after the delay.
     */
    suspend fun reloadSoundDevices() {
        Logger.i("[audio] linphone reloadSoundDevices")
        delay(100L)
        CoreHolder.core?.reloadSoundDevices()
    }

    fun unregisterCoreListener(key: String) {
        Logger.i("Unregistering linphone-core-listener with key: $key")
        CoreListenerRegistry.unregister(key)
    }

    fun resumeCurrentCall() {
        // Falls back to the first call in the list when there is no current call, so a paused call
        // can still be resumed. Does nothing when there are no calls.
        getCurrentOrFirstCall()?.resume()
    }

    fun setDefaultOutputDevice(audioDevice: AudioDevice) {
        getCore()?.setDefaultOutputAudioDevice(audioDevice)
    }

    fun setInputDevice(audioDevice: AudioDevice) {
        getCore()?.setInputAudioDevice(audioDevice)
    }

    fun setOutputDevice(audioDevice: AudioDevice) {
        getCore()?.setOutputAudioDevice(audioDevice)
    }

    fun setPlaybackDevice(audioDevice: AudioDevice) {
        // The core takes the device's id here, whereas the other device setters take the
        // AudioDevice itself.
        getCore()?.setPlaybackDevice(audioDevice.id)
    }

    fun stopDtmf() {
        CoreHolder.core?.stopDtmf()
    }

    fun stopRinging() {
        Logger.i("[SilentState] State changed to not ringing")
        CoreHolder.core?.stopRinging()
    }

    fun addAllToConference() {
        CoreHolder.core?.addAllToConference()
    }

    fun registerCoreListener(key: String, coreListener: ConferenceStateListener) {
        Logger.i("Registering new linphone-core-listener with key: $key")
        CoreListenerRegistry.register(key, coreListener)
    }

    fun addListener(key: String, coreListener: ConferenceStateListener) = registerCoreListener(key, coreListener)

    fun removeListener(key: String) = unregisterCoreListener(key)

    /**
     * Removes every account from the core, as a new login replaces them.
     */
    fun clearAccounts() {
        CoreHolder.core?.clearAccounts()
    }

    fun resetCore() {
        // Calls are terminated first, and then the default proxy, auth info, proxy configs and
        // accounts are cleared. The core object itself stays in CoreHolder.
        CoreHolder.core?.let { core ->
            core.terminateAllCalls()
            core.defaultProxyConfig = null
            core.clearAllAuthInfo()
            core.clearProxyConfig()
            core.clearAccounts()
        }
    }

    /**
     * Null is passed straight through to the core, and the result is null when there is no core.
     */
    fun createCallParams(call: Call?): CallParams? = CoreHolder.core?.createCallParams(call)

    fun createLocalPlayer(soundCardName: String?): Player? {
        // Only the sound card name is supplied, and the remaining two arguments are passed as
        // null.
        return CoreHolder.core?.createLocalPlayer(soundCardName, null, null)
    }

    fun declineCall(call: Call, reason: Reason) {
        // Acts on the call object directly, so it works without reading CoreHolder.core.
        call.decline(reason)
    }

    /**
     * @return the audio device list
     */
    fun getAudioDevices() = CoreHolder.core?.audioDevices?.toList() ?: emptyList()

    /**
     * @return a `Call` object corresponding to the Call-ID if there is one, null otherwise.
     */
    fun getCallById(callId: String) = CoreHolder.core?.getCallByCallid(callId)

    /**
     * Returns all call logs when the core is on, an empty list otherwise or on failure.
     */
    fun getCallLogs2() = runCatching {
        // Call logs are read only while the core's global state is On. Any other state, or a
        // missing core, yields an empty list.
        CoreHolder.core?.let {
            if (it.globalState == GlobalState.On) {
                it.callLogs.toList()
            } else null
        } ?: emptyList()
    }.getOrElse {
        Logger.e(it, "Something went wrong while trying to retrieve call logs")
        FirebaseCrashlytics.getInstance().recordException(it)
        emptyList()
    }

    /**
     * @return the call list
     */
    fun getCalls() = CoreHolder.core?.calls?.toList() ?: emptyList()

    fun calls() = getCalls()

    val calls: List<Call>
        @JvmName("callList") get() = getCalls()

    fun allCalls() = getCalls()

    fun findCall(callId: String) = getCallById(callId)

    /**
     * @return the number of calls
     */
    fun getCallsCount() = CoreHolder.core?.callsNb ?: 0

    /**
     * Gets the conference of the current call.
     */
    fun getCurrentConference() = CoreHolder.core?.let {
        // Null when the core has no current call or that call has no conference.
        it.currentCall?.conference
    }

    /**
     * Gets the core
     */
    fun getCore() = CoreHolder.core

    /**
     * Returns the current call if it exists otherwise returns the first call from the list
     */
    fun getCurrentOrFirstCall() = CoreHolder.core?.let { it.currentCall ?: it.calls?.firstOrNull() }

    /**
     * @return the default input device Audio
     */
    fun getDefaultInputDevice() = CoreHolder.core?.defaultInputAudioDevice

    /**
     * @return the default output device Audio
     */
    fun getDefaultOutputDevice() = CoreHolder.core?.defaultOutputAudioDevice

    /**
     * @return the extended audio device list
     */
    fun getExtendedAudioDevices() = CoreHolder.core?.extendedAudioDevices?.toList() ?: emptyList()

    /**
     * Null when the core is missing, because getCore returns CoreHolder.core unchanged.
     */
    fun getGlobalState() = getCore()?.globalState

    /**
     * @return the identity address of the first account
     */
    fun getIdentityAddress() = CoreHolder.core?.accountList?.firstOrNull()?.params?.identityAddress

    /**
     * @return the number of missed calls
     */
    fun getMissedCallsCount() = CoreHolder.core?.missedCallsCount ?: 0

    /**
     * Gets the registration state of the first account.
     */
    fun getRegistrationState() = CoreHolder.core?.accountList?.firstOrNull()?.state ?: RegistrationState.None

    val registrationState: RegistrationState
        @JvmName("registrationState") get() = getRegistrationState()

    /**
     * @return True if an incoming invite is pending.
     */
    fun isIncomingInvitePending() = CoreHolder.core?.isIncomingInvitePending == true

    /**
     * Interprets the given text through the core.
     *
     * @param address to interpret as sip address
     * @return An Address instance.
     */
    fun interpretUrl(address: String) = CoreHolder.core?.interpretUrl(address)

    /**
     * Returns the core's result for the invite, or null without sending anything when there is no
     * core.
     */
    fun inviteAddress(address: Address, params: CallParams) =
            CoreHolder.core?.inviteAddressWithParams(address, params)
}
