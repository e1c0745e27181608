/*
 * Connects Android Telecom's callbacks for one self-managed call to the matching Linphone call.
 * The init block fills in the connection's address, display name, capabilities, phone account
 * extra and status hints from the bundle. Each request Telecom reports (answer, reject, hold,
 * DTMF, audio route) goes through perform. perform looks up the Linphone call by the bundle's
 * current call id on every invocation and runs the action in one shared scope. If no call has that
 * id, the connection is set disconnected with a local cause and destroyed, so any callback can end
 * the connection.
 */
package com.evrevia.olelo.telecom.connection

import android.content.Context
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Bundle
import android.telecom.CallAudioState
import android.telecom.CallEndpoint
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.telecom.PhoneAccountHandle
import android.telecom.StatusHints
import android.telecom.TelecomManager
import com.evrevia.olelo.R
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.telecom.ui.CallPresentation
import com.evrevia.olelo.utils.AudioRouteUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.linphone.core.Call
import org.linphone.core.Reason
import common.BundleBuilder
import app.core.Logger

class OleloTelecomConnection(
    context: Context,
    phoneAccountHandle: PhoneAccountHandle,
    private val connectionBundle: BundleBuilder,
    private val audioRouteUtils: AudioRouteUtils,
    private val callPresentation: CallPresentation
) : Connection() {

    companion object

    /**
     * Read from the bundle on first access and then cached, so after updateCallId this property
     * keeps the id it first saw, while perform already uses the new one.
     */
    val callId: String by lazy {
        connectionBundle.callId
    }

    private val dispatcher = Dispatchers.Main
    /**
     * One scope built per connection and shared by every perform call, which launches its action
     * in it.
     */
    private val scope = CoroutineScope(
        dispatcher + SupervisorJob()
    )

    override fun onStateChanged(state: Int) {
        Logger.i(
            "[telecom-connection] onStateChanged(${Connection.stateToString(state)})"
        )

        // Only the disconnected state gets extra logging; disconnectCause is whatever
        // setDisconnected stored, for example LOCAL from perform when the call is gone.
        when (state) {
            STATE_DISCONNECTED -> {
                Logger.i("[telecom-connection] disconnect cause=$disconnectCause")
            }
        }
    }

    /**
     * Because the connection is self-managed, Telecom shows no incoming-call screen of its own, so
     * the app's presentation is shown here for the Linphone call.
     */
    override fun onShowIncomingCallUi() {
        Logger.i("[telecom-connection] onShowIncomingCallUi")
        perform { call ->
            callPresentation.presentIncomingCall(call)
        }
    }

    /**
     * Only logs; RTT requests never reach the Linphone call.
     */
    override fun handleRttUpgradeResponse(rttTextStream: RttTextStream?) {
        Logger.i("[telecom-connection] handleRttUpgradeResponse")
    }

    override fun onAbort() {
        Logger.i("[telecom-connection] onAbort")
        perform { it.terminate() }
    }

    override fun onAddConferenceParticipants(participants: List<Uri?>) {
        Logger.i("[telecom-connection] onAddConferenceParticipants($participants)")
    }

    override fun onAnswer() {
        Logger.i("[telecom-connection] onAnswer")
        perform { it.accept() }
    }

    /**
     * Both answer overloads accept the call the same way; videoState is ignored.
     */
    override fun onAnswer(videoState: Int) {
        Logger.i("[telecom-connection] onAnswer")
        perform { it.accept() }
    }

    override fun onAvailableCallEndpointsChanged(availableEndpoints: List<CallEndpoint?>) {
        super.onAvailableCallEndpointsChanged(availableEndpoints)
        Logger.i("[telecom-connection] onAvailableCallEndpointsChanged($availableEndpoints)")
    }

    @Deprecated("Deprecated in Java")
    override fun onCallAudioStateChanged(state: CallAudioState) {
        Logger.i("[telecom-connection] onCallAudioStateChanged($state)")

        // Routing runs inside perform, so a route change that arrives after the Linphone call is
        // gone ends the connection instead.
        perform { call ->
            Logger.i("[telecom-connection] Updating microphone mute state to: ${state.isMuted}")

            // Routes not listed here leave the Linphone route unchanged.
            when (state.route) {
                CallAudioState.ROUTE_BLUETOOTH -> {
                    // activeBluetoothDevice can be null and reading its name or type can throw;
                    // runCatching keeps a logging failure from skipping the routing below.
                    runCatching {
                        Logger.i("[telecom-connection] active bluetooth device name: " +
                                state.activeBluetoothDevice.name
                        )
                        Logger.i("[telecom-connection] active bluetooth device type: " +
                                state.activeBluetoothDevice.type
                        )
                    }
                    // Sound devices are reloaded before routing, so the Bluetooth route is chosen
                    // from a refreshed device list.
                    LinphoneApi.reloadSoundDevices()
                    audioRouteUtils.routeToBluetooth(call, true)
                }
                CallAudioState.ROUTE_EARPIECE -> {
                    audioRouteUtils.routeToEarpiece(call, true)
                }
                CallAudioState.ROUTE_WIRED_HEADSET -> {
                    audioRouteUtils.routeToHeadset(call, true)
                }
                CallAudioState.ROUTE_SPEAKER -> {
                    audioRouteUtils.routeToSpeaker(call, true)
                }
            }
        }
    }

    override fun onCallEndpointChanged(callEndpoint: CallEndpoint) {
        Logger.i("[telecom-connection] onCallEndpointChanged($callEndpoint)")

        perform { call ->
            when (callEndpoint.endpointType) {
                CallEndpoint.TYPE_BLUETOOTH -> {
                    Logger.i("[telecom-connection] active bluetooth device name: " +
                            callEndpoint.endpointName
                    )
                    Logger.i("[telecom-connection] active bluetooth device type: " +
                            callEndpoint.endpointType
                    )
                    LinphoneApi.reloadSoundDevices()
                    audioRouteUtils.routeToBluetooth(call, true)
                }
                CallEndpoint.TYPE_EARPIECE -> {
                    audioRouteUtils.routeToEarpiece(call, true)
                }
                CallEndpoint.TYPE_WIRED_HEADSET -> {
                    audioRouteUtils.routeToHeadset(call, true)
                }
                CallEndpoint.TYPE_SPEAKER -> {
                    audioRouteUtils.routeToSpeaker(call, true)
                }

            }
        }
    }

    override fun onCallEvent(event: String?, extras: Bundle?) {
        Logger.i("[telecom-connection] onCallEvent($event, $extras)")
    }

    override fun onDeflect(address: Uri?) {
        Logger.i("[telecom-connection] onDeflect($address)")
    }

    override fun onDisconnect() {
        Logger.i("[telecom-connection] onDisconnect")
        perform { it.terminate() }
    }

    override fun onExtrasChanged(extras: Bundle?) {
        Logger.i("[telecom-connection] onExtrasChanged($extras)")
    }

    override fun onHandoverComplete() {
        Logger.i("[telecom-connection] onHandoverComplete")
    }

    override fun onHold() {
        Logger.i("[telecom-connection] onHold")

        perform { call ->
            if (LinphoneApi.isInConference) {
                Logger.w("[telecom-connection] Call is in conference. Ignoring HOLD command.")
            } else {
                call.pause()
                setOnHold()
            }
        }
    }

    /**
     * Applies the requested microphone mute state to the Linphone call.
     */
    override fun onMuteStateChanged(isMuted: Boolean) {
        Logger.i("[telecom-connection] Updating microphone mute state to: $isMuted")
        perform { call ->
            call.microphoneMuted = isMuted
        }
    }

    override fun onPlayDtmfTone(c: Char) {
        Logger.i("[telecom-connection] onPlayDtmfTone($c)")
        // Each digit is sent once when the tone starts; onStopDtmfTone only logs, so Telecom's
        // tone length has no effect.
        perform { call ->
            call.sendDtmf(c)
        }
    }

    override fun onPostDialContinue(proceed: Boolean) {
        Logger.i("[telecom-connection] onPostDialContinue($proceed)")
    }

    override fun onPullExternalCall() {
        Logger.i("[telecom-connection] onPullExternalCall")
    }

    override fun onReject() {
        Logger.i("[telecom-connection] onReject")
        // All three reject overloads decline with Reason.Declined; the int reason and the reply
        // message are dropped.
        perform { it.decline(Reason.Declined) }
    }

    override fun onReject(rejectReason: Int) {
        Logger.i("[telecom-connection] onReject($rejectReason)")
        perform { it.decline(Reason.Declined) }
    }

    override fun onReject(replyMessage: String?) {
        Logger.i("[telecom-connection] onReject($replyMessage")
        perform { it.decline(Reason.Declined) }
    }

    override fun onSeparate() {
        Logger.i("[telecom-connection] onSeparate")
    }

    override fun onSilence() {
        Logger.i("[telecom-connection] onSilence")

        // Stopping the ringer still needs a matching call; if none exists, silencing also tears
        // the connection down.
        perform {
            LinphoneApi.stopRinging()
        }
    }

    override fun onStartRtt(rttTextStream: RttTextStream) {
        Logger.i("[telecom-connection] onStartRtt")
    }

    override fun onStopDtmfTone() {
        Logger.i("[telecom-connection] onStopDtmfTone")
    }

    override fun onStopRtt() {
        Logger.i("[telecom-connection] onStopRtt")
    }

    override fun onTrackedByNonUiService(isTracked: Boolean) {
        Logger.i("[telecom-connection] onTrackedByNonUiService($isTracked)")
    }

    override fun onUnhold() {
        Logger.i("[telecom-connection] onUnhold")
        // Mirrors onHold: the Linphone call is resumed first, then the connection is reported
        // active.
        perform { call ->
            call.resume()
            setActive()
        }
    }

    override fun onUsingAlternativeUi(isUsingAlternativeUi: Boolean) {
        Logger.i("[telecom-connection] onUsingAlternativeUi($isUsingAlternativeUi)")
    }

    override fun sendConnectionEvent(event: String?, extras: Bundle?) {
        Logger.i("[telecom-connection] sendConnectionEvent")
    }

    /**
     * Runs after the property initializers above, so connectionBundle and scope already exist
     * here.
     */
    init {
        // Set audio mode to VoIP
        audioModeIsVoip = true

        // The self-managed property is the reason onShowIncomingCallUi must present the UI itself;
        // the hold capabilities let Telecom send onHold and onUnhold.
        connectionProperties = connectionProperties or PROPERTY_SELF_MANAGED
        connectionCapabilities = connectionCapabilities or CAPABILITY_HOLD or CAPABILITY_SUPPORT_HOLD or CAPABILITY_MUTE
        // The number is put into the tel: URI as it is, for example phoneNumber "100" gives
        // tel:100.
        setAddress(Uri.parse("tel:${connectionBundle.phoneNumber}"), TelecomManager.PRESENTATION_ALLOWED)
        setCallerDisplayName(connectionBundle.displayName, TelecomManager.PRESENTATION_ALLOWED)

        // The phone account handle is also stored in the connection's extras.
        val extras = Bundle().apply {
            putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle)
        }
        putExtras(extras)

        // Status hints label the call with the app name and logo; the empty Bundle carries no
        // extras.
        statusHints = StatusHints(
            context.getString(R.string.app_name),
            Icon.createWithResource(context, R.drawable.logo_color_primary),
            Bundle()
        )

        Logger.i("[telecom-connection] create new telecom connection for call-id: ${connectionBundle.callId}")
    }

    // Runs the action on the matching Linphone call; without such a call the connection is torn down.
    fun perform(action: suspend (Call) -> Unit) {
        // The id is read from the bundle on every call, so an updateCallId takes effect on the
        // next callback.
        val call = LinphoneApi.getCallById(connectionBundle.callId)

        val performed = call?.let { nonNullCall ->
            scope.launch {
                action(nonNullCall)
            }
        }

        // performed is null when no call matches the id; the LOCAL cause is set before destroy, so
        // Telecom gets a cause, and onStateChanged logs it when the disconnected state arrives.
        if (performed == null) {
            Logger.w("[telecom-connection] No call in Core, destroy connection")
            setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
            destroy()
        }
    }

    /**
     * Points every later perform lookup at the new Linphone call id; the cached callId property is
     * not refreshed.
     */
    fun updateCallId(newId: String) {
        Logger.i("[telecom-connection] updating call-id. old=${connectionBundle.callId} new=$newId")
        connectionBundle.callId = newId
    }
}
