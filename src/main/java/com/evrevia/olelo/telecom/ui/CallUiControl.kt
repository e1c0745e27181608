/*
 * Routes the Linphone core's callbacks for calls, conferences, audio devices and core shutdown to
 * one of three call controls, and reacts to call states with notifications, foreground services,
 * audio routing, DTMF and analytics. Each call state change runs in a coroutine launched on this
 * class's own scope. Blocked incoming calls are declined first. Then the chosen control handles
 * the state, and the fallback control takes over when the primary one reports it could not.
 * selectCallControl picks the control again on every callback, so the choice can change between
 * calls. updateAudioRoute ties the proximity sensor to the current call's output device after
 * state and device changes.
 */
package com.evrevia.olelo.telecom.ui

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.block.BlockedCallersRegistry
import com.evrevia.olelo.contacts.data.ContactsService
import com.evrevia.olelo.dtmf.DtmfManager
import com.evrevia.olelo.lifecycle.service.AppServiceType
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.scheduledcalls.ScheduledCallManager
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import common.Analytics
import common.CallEventHandler
import o.CallManager
import o.CallManagerFactory
import o.CallUtils
import common.Clearable
import common.ConferenceStateListener
import common.ConnectionServiceAvailableCheck as ConnectionServiceAvailable
import kotlinx.coroutines.launch
import o.DispatcherProvider
import o.DndChecker
import common.ExperimentFlags
import common.ExperimentRegistry
import o.FallbackCallControl
import common.LinphonePreferences
import app.core.Logger
import o.ProximitySensor
import common.ServiceRegistry as ServiceManager
import common.SupervisorJobs
import o.Telemetry
import org.linphone.core.Address
import org.linphone.core.AudioDevice
import org.linphone.core.Call
import org.linphone.core.CallLog
import org.linphone.core.Conference
import org.linphone.core.ConferenceInfo
import org.linphone.core.Core
import org.linphone.core.Participant
import org.linphone.core.Reason
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton that receives core and conference callbacks through ConferenceStateListener. It holds
 * no per-call state of its own: the selected call lives in scheduledCallManager, and the audio
 * settings live in linphonePreferences.
 */
@Singleton
class CallUiControl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val scheduledCallManager: ScheduledCallManager,
    private val primaryCallControl: AndroidCallControl,
    private val fallbackCallControl: FallbackCallControl,
    private val coreTelecomCallControl: CoreTelecomCallControl,
    private val callManagerFactory: CallManagerFactory,
    private val connectionServiceAvailable: ConnectionServiceAvailable,
    private val callPresentation: CallPresentation,
    private val activeExperimentRegistry: ExperimentRegistry,
    private val linphonePreferences: LinphonePreferences,
    private val contactsService: ContactsService,
    private val blockedCallersRegistry: BlockedCallersRegistry,
    private val callManager: CallManager,
    private val proximitySensor: ProximitySensor,
    private val linphoneApi: LinphoneApi
) : Clearable, ConferenceStateListener {

    /**
     * Call state work is launched here rather than run inline, so onCallStateChanged returns
     * before the state has been handled.
     */
    private val coroutineScope = CoroutineScope(DispatcherProvider.dispatcher() + SupervisorJobs.create())
    /**
     * Shared by every launch below, so a failure in one callback's block is recorded and logged
     * instead of surfacing to the caller.
     */
    private val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler()

    override suspend fun onCallStateChanged(
        core: Core,
        call: Call,
        state: Call.State?,
        message: String
    ) {
        // The address and call log are read before the launch, so the launched block works with
        // values taken when the callback arrived. A call without an address is checked against the
        // block list as an empty string.
        val address = CallUtils.getAddressString(call).orEmpty()
        val callLog = call.getCallLog()

        coroutineScope.launch(exceptionHandler) {
            // Only incoming calls are checked. Returning here means no call control, notification,
            // service or audio route sees a blocked call.
            if (state == Call.State.IncomingReceived && blockedCallersRegistry.isBlocked(address)) {
                Logger.warn("[callControl] Auto-Declining call, as the user blocked the number")
                callManager.terminateCall(call, Reason.Declined)
                return@launch
            }

            // Volume is logged before and after handling, so the two log lines show what the state
            // change did to the voice call stream.
            logAudioVolume()

            // For incoming and early outgoing states the notification is left alone, since those
            // states are presented elsewhere, for example by presentOutgoingCall. For every other
            // state it is hidden and rebuilt for this call.
            if (state != Call.State.IncomingReceived &&
                state != Call.State.OutgoingInit &&
                state != Call.State.OutgoingProgress
            ) {
                callPresentation.hideCallNotification()
                callPresentation.updateCallNotification(call)
            }

            val selectedCallControl: CallEventHandler = selectCallControl()
            // The returned flag only matters when the primary control was chosen.
            val handled = selectedCallControl.onCallStateChanged(call, state)

            // Three cases. Core telecom resets the call audio. If the primary control did not
            // handle the state, the audio is applied and the fallback handles it. In the remaining
            // cases (the primary handled it, or the fallback was selected) the audio is reset and
            // the fallback is released.
            if (selectedCallControl == coreTelecomCallControl) {
                linphonePreferences.resetCallAudio()
            } else if (selectedCallControl == primaryCallControl && !handled) {
                // the primary call control did not handle the state, so the fallback control takes over
                linphonePreferences.applyCallAudio()
                Logger.warn("[callControl] primary call control could not handle call state (${state}). delegating to fallback.")
                fallbackCallControl.onCallStateChanged(call, state)
            } else {
                linphonePreferences.resetCallAudio()
                fallbackCallControl.release()
            }

            // State-specific follow-ups run after the call control, whichever control was chosen.
            when (state) {
                Call.State.IncomingReceived -> {
                    trackDndAnalytics(call, contactsService)
                    ServiceManager.start(context, AppServiceType.CONNECTING_CALL)
                }

                Call.State.OutgoingProgress -> {
                    callPresentation.presentOutgoingCall(call)
                }

                Call.State.OutgoingRinging,
                Call.State.OutgoingEarlyMedia -> {
                    updateAudioRoute()
                }

                // All three terminal states clear the selected scheduled call and recompute the
                // audio route. Only Released checks for a missed call and resumes a paused call.
                // Only Error reports, and only End cancels DTMF sending.
                Call.State.End, Call.State.Released, Call.State.Error -> {
                    scheduledCallManager.selectedCall = null

                    if (state == Call.State.Released) {
                        if (callLog.status == Call.Status.Missed) {
                            callPresentation.presentCallMissed(call)
                        }

                        // resume the first paused call, if there is one
                        for (c: Call in core.getCalls()) {
                            if (c.getState() == Call.State.Paused) {
                                val resumed: Call? = core.getCalls().firstOrNull { call: Call ->
                                    call.getState() == Call.State.Paused
                                }

                                resumed?.resume()
                                break
                            }
                        }
                    } else if (state == Call.State.Error) {
                        // The same message goes to analytics, to Crashlytics wrapped in an
                        // exception, and to the error log.
                        Analytics.logError(message)

                        val exception = Exception("call_state_error: $message")
                        FirebaseCrashlytics.getInstance().recordException(exception)

                        Logger.error("Call state error: %s", message)
                    } else {
                        DtmfManager.cancelSendDtmfs()
                    }

                    updateAudioRoute()
                }

                // Once media is flowing the connected call service starts, DTMF is sent for this
                // call, and the sensor follows the now-active output device.
                Call.State.StreamsRunning -> {
                    ServiceManager.start(context, AppServiceType.CONNECTED_CALL)
                    DtmfManager.sendDtmfs(call)
                    updateAudioRoute()
                }

                else -> {}
            }

            logAudioVolume()
        }
    }

    /**
     * Conference info is only logged, with participants shown by display name, which may be null.
     */
    override suspend fun onConferenceInfoReceived(core: Core, conferenceInfo: ConferenceInfo) {
        val state: ConferenceInfo.State? = conferenceInfo.getState()
        val participants: Array<Address> = conferenceInfo.getParticipants()
        val subject: String? = conferenceInfo.getSubject()

        val displayNames: List<String?> = participants.map {
            participant: Address -> participant.getDisplayName()
        }

        val message = "[callControl] onConferenceInfoReceived state: $state, participants: $displayNames, subject: $subject"
        Logger.info(message)
    }

    override suspend fun onConferenceStateChanged(
        core: Core,
        conference: Conference,
        state: Conference.State?
    ) {
        // Display names come from each participant's address and may be null.
        val participants: List<String?> = conference.getParticipantList().map { participant: Participant ->
            participant.getAddress().getDisplayName()
        }

        val subject: String? = conference.getSubject()

        val message = "[callControl] onConferenceStateChanged state: ${state?.name}, participants: $participants, subject: $subject"
        Logger.info(message)
    }

    /**
     * Acts only when the primary control is selected and reports that it is not ready. In that
     * case the fallback is asked instead, and its answer is not used.
     */
    override suspend fun onAudioDevicesListUpdated(core: Core) {
        val selectedCallControl: CallEventHandler = selectCallControl()
        val callControlReady = selectedCallControl.isCallControlReady()

        if (selectedCallControl != primaryCallControl || callControlReady) {
            return
        }

        // the primary call control did not handle the update, so pass it on to the fallback control
        fallbackCallControl.isCallControlReady()
    }

    /**
     * Core telecom wins whenever its client is enabled. The primary control is used next if a
     * connection service is available, and the fallback otherwise. The telemetry property is
     * refreshed on each selection.
     */
    private fun selectCallControl(): CallEventHandler {
        val telecomManagerClientActive = callManagerFactory.isEnabled()

        Telemetry.setProperty(
            namespace = "core_telecom",
            name = if (telecomManagerClientActive) "active" else "inactive"
        )
        val selectedCallControl = when {
            telecomManagerClientActive -> coreTelecomCallControl

            connectionServiceAvailable.isAvailable() -> primaryCallControl

            // fallback
            else -> fallbackCallControl
        }
        return selectedCallControl
    }

    /**
     * True when the CallActivity experiment is off, or when the CallLog experiment is on. For
     * example, both off gives true, and CallActivity on with CallLog off gives false.
     */
    fun isLegacyCallFlow(): Boolean {
        val experimentNotActivated =
            !activeExperimentRegistry.isEnabled(ExperimentFlags.Group.CallActivity.key)
        return experimentNotActivated ||
            activeExperimentRegistry.isEnabled(ExperimentFlags.Group.CallLog.key)
    }

    private fun logAudioVolume() {
        // Any exception while reading audio state is caught and dropped, so logging cannot break
        // call handling.
        runCatching {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            val isVolumeFixed = audioManager.isVolumeFixed
            val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            val streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
            val streamMinVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL)
            val mode = audioManager.getMode()
            val message =
                "[callControl] volume=$streamVolume [min=$streamMinVolume, max=$streamMaxVolume] isVolumeFixed=$isVolumeFixed, mode=${mode}"
            Logger.info(message)
        }
    }

    /**
     * Logs an analytics event only for calls that arrive while DND is active for the caller. The
     * contacts service is passed so DndChecker can take the caller into account.
     */
    private suspend fun trackDndAnalytics(call: Call, contactsService: ContactsService) {
        val remoteAddress: Address? = CallUtils.getRemoteAddress(call)
        val isDndOn = DndChecker.isDndActive(context, contactsService, remoteAddress)
        if (!isDndOn) {
            return
        }

        val analyticsBundle = Bundle().also {
            it.putString("call_id", CallUtils.getCallId(call))
        }
        Analytics.logEvent("error_incoming_call_with_dnd_on", analyticsBundle)
    }

    /**
     * The sensor is enabled only when the current call outputs to the earpiece. Any other device
     * disables it, and having no call disables it too.
     */
    private fun updateAudioRoute() {
        if (linphoneApi.isInCall()) {
            val currentCall: Call? = linphoneApi.getCurrentOrFirstCall()
            val outputAudioDevice: AudioDevice? = currentCall?.outputAudioDevice
            // without a current call or output device the sensor is left as it is
            if (outputAudioDevice != null) {
                val enableProximitySensor = outputAudioDevice.type == AudioDevice.Type.Earpiece
                if (enableProximitySensor) {
                    proximitySensor.enable()
                } else {
                    proximitySensor.disable()
                }
            }
        } else {
            proximitySensor.disable()
        }
    }

    /**
     * onLastCallEnded goes to the control selected now, which may differ from the one that handled
     * the call if the selection inputs changed.
     */
    override suspend fun onCallsEnded(core: Core) {
        // the connected call service is only stopped here outside the legacy call flow
        if (!isLegacyCallFlow()) {
            ServiceManager.stop(AppServiceType.CONNECTED_CALL);
        }

        val selectedCallControl: CallEventHandler = selectCallControl()
        selectedCallControl.onLastCallEnded()
    }

    override suspend fun onCoreStopped(core: Core) {
        // Audio preferences set during calls are cleared when the core stops.
        linphonePreferences.clear()
    }

    override suspend fun onAudioDeviceChanged(core: Core, audioDevice: AudioDevice) {
        // Runs the listener's default handling first, then re-evaluates the proximity sensor for
        // the new device.
        super.onAudioDeviceChanged(core, audioDevice)
        updateAudioRoute()
    }

    /**
     * Handler attached to each launch in onCallStateChanged. It records the exception in
     * Crashlytics and logs it.
     */
    private class ExceptionHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.error(exception, "Something went wrong while processing call ui control callbacks")
        }
    }

    companion object
}
