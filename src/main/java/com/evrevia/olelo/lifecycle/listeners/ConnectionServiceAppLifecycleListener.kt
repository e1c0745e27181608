/*
 * Registers the app with the platform calling stack (core-telecom when enabled, otherwise a
 * ConnectionService phone account) when a logged-in user creates or foregrounds the app, and logs
 * whether ConnectionService is available. At creation it also subscribes to the Linphone core;
 * every core event it receives goes straight to CallUiControl. A call that ends or fails triggers
 * another registration attempt, so registration is checked again after each call.
 */
package com.evrevia.olelo.lifecycle.listeners

import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.telecom.ui.CallUiControl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import common.AppLifecycleListener
import o.CallManagerFactory
import common.Clearable
import common.ConferenceStateListener
import common.ConnectionServiceAvailableCheck
import o.DeviceSupportsConnectionServiceCheck
import app.core.PhoneAccountRegistrar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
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
import timber.log.Timber
import javax.inject.Inject

/**
 * Listener that handles registering with ConnectionService when appropriate.
 *
 */
class ConnectionServiceAppLifecycleListener @Inject constructor(
    private val deviceSupportsConnectionServiceCheck: DeviceSupportsConnectionServiceCheck,
    private val connectionServiceAvailableCheck: ConnectionServiceAvailableCheck,
    private val phoneAccountRegistrar: PhoneAccountRegistrar,
    private val callUiControl: CallUiControl,
    private val callManagerFactory: CallManagerFactory,
) : Clearable, AppLifecycleListener, ConferenceStateListener {
    private companion object {
        /**
         * Serves as the key under which this listener is registered with LinphoneApi.
         */
        private val TAG = ConnectionServiceAppLifecycleListener::class.java.simpleName
    }

    /**
     * Core-telecom registration is a suspend call, so it is launched on this scope and not run on
     * the caller.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onAppForeground(userLoggedIn: Boolean) {
        if (userLoggedIn) {
            registerPhoneAccount()
        }
        // The status is logged even when the user is logged out.
        logConnectionServiceStatus()
    }

    override fun onAppCreated(userLoggedIn: Boolean) {
        if (userLoggedIn) {
            registerPhoneAccount()
        }
        logConnectionServiceStatus()
        // The core listener is registered only here, at creation, and not on foreground, so it is
        // subscribed once per app creation.
        LinphoneApi.registerCoreListener(TAG, this)
    }

    /**
     * Core-telecom takes priority, and registerApp is launched each time this runs. The
     * ConnectionService path runs only on supported devices and skips an account that is already
     * registered, so repeated calls from foreground and call end do not register twice.
     */
    private fun registerPhoneAccount() {
        if (callManagerFactory.isCoreTelecomEnabled()) {
            Timber.i("[telecom] Registering app with core-telecom")
            scope.launch {
                callManagerFactory.create().registerApp()
            }
        } else if (deviceSupportsConnectionServiceCheck.isSupported() && !phoneAccountRegistrar.isRegistered()) {
            Timber.i("[telecom] Registering phone account with ConnectionService")
            phoneAccountRegistrar.register()
        }
    }

    /**
     * This only logs and does not change which registration path registerPhoneAccount picks.
     */
    private fun logConnectionServiceStatus() {
        if (connectionServiceAvailableCheck.isAvailable()) {
            Timber.i("[telecom] connection service on")
        } else {
            Timber.w("[telecom] connection service is off")
        }
    }

    // Core events are forwarded to the call UI control
    override suspend fun onConferenceInfoReceived(
        core: Core,
        conferenceInfo: ConferenceInfo
    ) {
        callUiControl.onConferenceInfoReceived(core, conferenceInfo)
    }

    override suspend fun onAudioDeviceChanged(
        core: Core,
        audioDevice: AudioDevice
    ) {
        callUiControl.onAudioDeviceChanged(core, audioDevice)
    }

    override suspend fun onAudioDevicesListUpdated(core: Core) {
        callUiControl.onAudioDevicesListUpdated(core)
    }

    override suspend fun onCallIdChanged(
        core: Core,
        previousCallId: String,
        currentCallId: String
    ) {
        callUiControl.onCallIdChanged(core, previousCallId, currentCallId)
    }

    override suspend fun onAccountRegistrationStateChanged(
        core: Core,
        account: Account,
        state: RegistrationState?,
        message: String
    ) {
        callUiControl.onAccountRegistrationStateChanged(core, account, state, message)
    }

    override suspend fun onCallStateChanged(
        core: Core,
        call: Call,
        state: Call.State?,
        message: String
    ) {
        // The UI is updated before any registration attempt, so a slow or failing registration
        // cannot delay the call's UI state.
        callUiControl.onCallStateChanged(core, call, state, message)
        // A null state matches neither End nor Error, so only a real end or error triggers
        // re-registration.
        if (state == Call.State.End || state == Call.State.Error) {
            registerPhoneAccount()
        }
    }

    override suspend fun onCallStatsUpdated(core: Core, call: Call, callStats: CallStats) {
        callUiControl.onCallStatsUpdated(core, call, callStats)
    }

    override suspend fun onCallsEnded(core: Core) {
        callUiControl.onCallsEnded(core)
    }

    override suspend fun onCallLogUpdated(core: Core, callLog: CallLog) {
        callUiControl.onCallLogUpdated(core, callLog)
    }

    override suspend fun onConferenceStateChanged(
        core: Core,
        conference: Conference,
        state: Conference.State?
    ) {
        callUiControl.onConferenceStateChanged(core, conference, state)
    }

    override suspend fun onCoreStopped(core: Core) {
        callUiControl.onCoreStopped(core)
    }

    override suspend fun onGlobalStateChanged(
        core: Core,
        state: GlobalState?,
        message: String
    ) {
        callUiControl.onGlobalStateChanged(core, state, message)
    }

}
