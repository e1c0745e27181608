/*
 * Relays Linphone core callbacks to a set of app-side CoreListener objects, each held by key
 * through a weak reference. Every overridden callback hands its work to gated, so the fan-out runs
 * in a coroutine on LinphoneApi's scope rather than inside the core's own callback call. Inside
 * that coroutine some events are logged first, then each listener whose referent is still
 * reachable receives the same arguments the core passed in.
 */
package com.evrevia.olelo.linphone

import common.ConferenceStateListener as CoreListener
import app.core.Logger
import common.callId
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import org.linphone.core.Account
import org.linphone.core.AudioDevice
import org.linphone.core.Call
import org.linphone.core.CallLog
import org.linphone.core.CallStats
import org.linphone.core.Conference
import org.linphone.core.ConferenceInfo
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub
import org.linphone.core.GlobalState
import org.linphone.core.RegistrationState

/**
 * Forwards core events to every registered listener that is still alive.
 */
class LinphoneProxyCoreListener: CoreListenerStub() {
    /**
     * Registering under an existing key replaces the earlier listener, so one key maps to at most
     * one receiver. Being concurrent, the map can change while a forEach below is iterating
     * without throwing ConcurrentModificationException. The weak references do not keep listeners
     * alive.
     */
    val listeners: ConcurrentHashMap<String, WeakReference<CoreListener>> =
        ConcurrentHashMap()

    // Runs the block on LinphoneApi's coroutine scope.
    fun gated(block: suspend () -> Unit) {
        // launch returns at once, so each core callback finishes before any listener runs. A
        // failure inside the block surfaces in this coroutine, with LinphoneApi.exceptionHandler
        // in its context, and not in the core's caller.
        LinphoneApi.scope.launch(LinphoneApi.exceptionHandler) {
            block()
        }
    }

    override fun onAccountRegistrationStateChanged(
        core: Core,
        account: Account,
        state: RegistrationState?,
        message: String
    ) {
        // State and message are captured by the lambda, so listeners see the values from this call
        // even though the block runs later.
        gated {
            Logger.i("[lpRegistrationStateCore] state changed to ${state?.name}. Message: $message")
            // A reference whose listener has been collected yields null from get(), and that entry
            // is skipped. Its key stays in the map.
            listeners.forEach { listener ->
                listener.value.get()?.onAccountRegistrationStateChanged(core, account, state, message)
            }
        }
    }

    override fun onAudioDeviceChanged(core: Core, audioDevice: AudioDevice) {
        // The log line is built inside the coroutine, so the audioDevice fields are read when the
        // block runs, not when the core fires the event.
        gated {
            Logger.i(
                "[lpAudioDevicesList] Audio device changed; name: " + audioDevice.deviceName
                        + ", type: " + audioDevice.type.name + ", capabilities: " + audioDevice.capabilities + ", ",
                "id: " + audioDevice.id + ", driver: " + audioDevice.driverName
            )
            listeners.forEach { listener ->
                listener.value.get()?.onAudioDeviceChanged(core, audioDevice)
            }
        }
    }

    override fun onAudioDevicesListUpdated(core: Core) {
        gated {
            Logger.i("[lpAudioDevicesList] Audio devices list updated")
            listeners.forEach { listener ->
                listener.value.get()?.onAudioDevicesListUpdated(core)
            }
        }
    }


    /**
     * Both ids are forwarded unchanged, letting listeners that track calls by id move their state
     * from previousCallId to currentCallId.
     */
    override fun onCallIdUpdated(core: Core, previousCallId: String, currentCallId: String) {
        gated {
            listeners.forEach { listener ->
                listener.value.get()?.onCallIdUpdated(core, previousCallId, currentCallId)
            }
        }
    }

    override fun onCallLogUpdated(core: Core, callLog: CallLog) {
        gated {
            listeners.forEach { listener ->
                listener.value.get()?.onCallLogUpdated(core, callLog)
            }
        }
    }

    override fun onCallStateChanged(
        core: Core,
        call: Call,
        state: Call.State?,
        message: String
    ) {
        gated {
            // The id is read only for the log line. Listeners receive the Call object itself.
            val callId = call.callId()
            Logger.i("[lpCallState] Call with call-id: $callId state changed to ${state?.name} ")
            listeners.forEach { listener ->
                listener.value.get()?.onCallStateChanged(core, call, state, message)
            }
        }
    }

    /**
     * Stats updates are forwarded without logging, unlike state changes.
     */
    override fun onCallStatsUpdated(core: Core, call: Call, callStats: CallStats) {
        gated {
            listeners.forEach { listener ->
                listener.value.get()?.onCallStatsUpdated(core, call, callStats)
            }
        }
    }

    override fun onConferenceInfoReceived(core: Core, conferenceInfo: ConferenceInfo) {
        gated {
            Logger.i("[lpGlobalState] onConferenceInfoReceived ${conferenceInfo.uri}")
            listeners.forEach { listener ->
                listener.value.get()?.onConferenceInfoReceived(core, conferenceInfo)
            }
        }
    }

    override fun onConferenceStateChanged(core: Core, conference: Conference, state: Conference.State?) {
        gated {
            listeners.forEach { listener ->
                listener.value.get()?.onConferenceStateChanged(core, conference, state)
            }
        }
    }

    /**
     * This callback and onLastCallEnded below carry only the core, so listeners get no call
     * reference from them.
     */
    override fun onFirstCallStarted(core: Core) {
        gated {
            listeners.forEach { listener ->
                listener.value.get()?.onFirstCallStarted(core)
            }
        }
    }

    override fun onGlobalStateChanged(core: Core, state: GlobalState?, message: String) {
        gated {
            Logger.i("[lpGlobalState] state changed to ${state?.name}. Message: $message")
            listeners.forEach { listener ->
                listener.value.get()?.onGlobalStateChanged(core, state, message)
            }
        }
    }

    override fun onLastCallEnded(core: Core) {
        gated {
            listeners.forEach { listener ->
                listener.value.get()?.onLastCallEnded(core)
            }
        }
    }


}
