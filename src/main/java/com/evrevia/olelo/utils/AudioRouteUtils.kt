/*
 * Chooses and applies audio output or input devices for Linphone calls, conferences and the core,
 * and keeps Bluetooth and hearing-aid devices preferred as they appear. The public route methods
 * pass a list of device types to routeAudioTo. That method either hands the change to the Telecom
 * connection through OleloTelecom or ends in selectAndApplyAudioDevice, which searches Linphone's
 * device list and sets the device on the joined conference, the call, or the core, in that order.
 * The pick methods rank playable devices, and the default-device setters act only when no call or
 * conference is running. An AudioManager device callback, active only after
 * registerDeviceCallback, reloads Linphone's sound devices when hardware changes.
 */
package com.evrevia.olelo.utils

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.telecom.CallAudioState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.telecom.manager.coretelecom.CoreTelecomCallConnection
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import o.CallManagerFactory
import o.CallUtils
import common.Clearable
import common.ConferenceStateListener
import app.core.ConnectionRepository
import o.CoreTelecomConnectionRepository
import o.DispatcherProvider
import app.core.Logger
import java.util.Objects
import o.OleloTelecom
import common.SupervisorJobs
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.linphone.core.AudioDevice
import org.linphone.core.Call
import org.linphone.core.Core

/**
 * A utility class that handles changing the audio route and selecting devices, depending on prioritization and availability.
 * Routes through core-telecom or OleloTelecom when available, otherwise directly through Linphone.
 */
@Singleton
class AudioRouteUtils @Inject constructor(
    @ApplicationContext private val context: Context,
    private val oleloTelecom: OleloTelecom,
    private val connectionRepository: ConnectionRepository,
    private val coreTelecomConnectionRepository: CoreTelecomConnectionRepository,
    private val callManagerFactory: CallManagerFactory,
) : Clearable, ConferenceStateListener {
    companion object

    /**
     * Work launched on this shared scope runs on the dispatcher from DispatcherProvider, so it
     * does not block the caller.
     */
    private val scope = CoroutineScope(SupervisorJobs.create() + DispatcherProvider.dispatcher())

    // to catch anything unexpected from throwing and crashing the app
    private val exceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler)

    /**
     * Registered under the standard CoroutineExceptionHandler key, so when passed to launch it
     * receives that coroutine's uncaught failures. It records them in Crashlytics and logs them,
     * so they do not go on to the default handler.
     */
    class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) :
        CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.e(exception, "[audioRoute] Something went wrong while handling audio routing")
        }
    }

    /**
     * Runs when Linphone reports a changed device list. Takes the first playable Bluetooth, A2DP
     * or hearing-aid device in list order and makes it the default output unless it already is,
     * compared by id, so repeated updates do not reapply the same device. With no such device the
     * default is left untouched.
     */
    override suspend fun onAudioDevicesListUpdated(core: Core) {
        val btDevice = LinphoneApi.getAudioDevices().find {
            it.type in setOf(AudioDevice.Type.Bluetooth, AudioDevice.Type.BluetoothA2DP, AudioDevice.Type.HearingAid) &&
                it.hasCapability(AudioDevice.Capabilities.CapabilityPlay)
        }
        if (btDevice != null && LinphoneApi.getDefaultOutputDevice()?.id != btDevice.id) {
            Logger.i("[audioRoute] BT/HearingAid device detected: ${btDevice.deviceName} [${btDevice.type}], setting as default")
            // Launched with the error handler, so this suspend callback returns at once and a
            // failure in setDefaultOutputDevice is logged rather than thrown back to the caller.
            scope.launch(exceptionHandler) {
                LinphoneApi.setDefaultOutputDevice(btDevice)
            }
        }
    }

    /**
     * The device search accepts any of the three types and takes whichever it finds first, while
     * the Telecom path uses only the first entry, Bluetooth, which maps to ROUTE_BLUETOOTH.
     */
    fun routeToBluetooth(call: Call? = null, skipTelecom: Boolean = false) {
        routeAudioTo(
            call,
            listOf(AudioDevice.Type.Bluetooth, AudioDevice.Type.BluetoothA2DP, AudioDevice.Type.HearingAid),
            skipTelecom,
        )
    }

    fun routeToEarpiece(call: Call? = null, skipTelecom: Boolean = false) {
        routeAudioTo(call, listOf(AudioDevice.Type.Earpiece), skipTelecom)
    }

    fun routeToHeadset(call: Call? = null, skipTelecom: Boolean = false) {
        // Headphones comes first, so the Telecom path maps this to ROUTE_WIRED_HEADSET, while the
        // direct search accepts either type.
        routeAudioTo(call, listOf(AudioDevice.Type.Headphones, AudioDevice.Type.Headset), skipTelecom)
    }

    fun routeToSpeaker(call: Call? = null, skipTelecom: Boolean = false) {
        routeAudioTo(call, listOf(AudioDevice.Type.Speaker), skipTelecom)
    }

    /**
     * Sets Linphone's default output only while idle; during a call or conference it does nothing,
     * so an active route is not disturbed. Uses the call ranking, which puts the earpiece ahead of
     * the speaker.
     */
    fun setDefaultCallOutputDevice() {
        if (!LinphoneApi.isInCall() && !LinphoneApi.isInConference) {
            val extra = pickPreferredDevice()

            extra?.let { d ->
                Logger.i("[audioRoute] Setting default call output device to: [${d.deviceName} ${d.type} (${d.driverName})]")
                LinphoneApi.setDefaultOutputDevice(d)
            }
        }
    }

    /**
     * Same idle guard, but sets the playback device using the fallback ranking, which puts the
     * speaker ahead of the earpiece, so with only those two available, playback goes to the
     * speaker.
     */
    fun setDefaultPlaybackOutputDevice() {
        if (!LinphoneApi.isInCall() && !LinphoneApi.isInConference) {
            val extra = pickFallbackDevice()

            extra?.let { d ->
                Logger.i("[audioRoute] Setting playback output device to: [${d.deviceName} ${d.type} (${d.driverName})]")
                LinphoneApi.setPlaybackDevice(d)
            }
        }
    }

    /**
     * Same idle guard, but sets the core's capture device: the first device that can record, a
     * headset or hearing aid ahead of Bluetooth ahead of the built-in microphone.
     */
    fun setDefaultCaptureInputDevice() {
        if (!LinphoneApi.isInCall() && !LinphoneApi.isInConference) {
            val rank = { device: AudioDevice ->
                when (device.type) {
                    AudioDevice.Type.Headset, AudioDevice.Type.HearingAid -> 0
                    AudioDevice.Type.Bluetooth -> 1
                    AudioDevice.Type.Earpiece -> 2
                    else -> 3
                }
            }
            LinphoneApi.getAudioDevices()
                .filter { it.hasCapability(AudioDevice.Capabilities.CapabilityRecord) }
                .minByOrNull(rank)
                ?.let { d ->
                    Logger.i("[audioRoute] Setting capture input device to: [${d.deviceName} ${d.type} (${d.driverName})]")
                    LinphoneApi.setInputDevice(d)
                }
        }
    }

    /**
     * Moves an existing call only when hasAlternativeOutput reports a playable device other than
     * earpiece and speaker that the call is not already using. Example: for a call on Earpiece
     * with a Headset present the check is true, and pickPreferredDevice returns the Headset at
     * rank 0. A call already on the Headset is left alone.
     */
    fun applyCallOutputDevice(call: Call) {
        if (hasAlternativeOutput(call.outputAudioDevice?.type)) {
            val extra = pickPreferredDevice()

            extra?.let { d ->
                Logger.i("[audioRoute] Setting call output device to: [${d.deviceName} ${d.type} (${d.driverName})]")
                call.outputAudioDevice = d
            }
        }
    }

    /**
     * The target is resolved as a joined conference first, then the given or current call, then
     * the core. output chooses between play and record capability, and decides which default
     * device's driver the search prefers.
     */
    fun selectAndApplyAudioDevice(
        call: Call?,
        types: List<AudioDevice.Type>,
        output: Boolean = true,
    ) {
        val current = call ?: LinphoneApi.getCurrentOrFirstCall()

        if (current == null) Logger.i("[audioRoute] No active call found, setting audio route on core")

        val callId = current?.let(CallUtils::getCallId)

        val conference = LinphoneApi.getCurrentConference()

        val requiredCapability = if (output) {
            AudioDevice.Capabilities.CapabilityPlay
        } else {
            AudioDevice.Capabilities.CapabilityRecord
        }

        // The driver name of the current default device in the chosen direction; it is null when
        // no default device is set.
        val deviceDriver = if (output) LinphoneApi.getDefaultOutputDevice()?.driverName else LinphoneApi.getDefaultInputDevice()?.driverName

        val devices = LinphoneApi.getExtendedAudioDevices()

        val ioType = if (output) "output" else "input"
        Logger.i(
            "[audioRoute] Looking for an $ioType audio device with capability [$requiredCapability], driver name [$deviceDriver] and type [$types]" +
                " in audio devices list (size ${devices.size})",
        )

        // Two passes: the first also requires the default device's driver, the second drops that
        // requirement. Example: with the default output on driver X and Bluetooth entries on
        // drivers Y then X, pass one picks the X entry even though the Y one is listed first.
        var device: AudioDevice?
        // first let's try find an audio device that matches the current driver, a type, & has the required capability
        device = devices.firstOrNull { audioDevice ->
            audioDevice.driverName == deviceDriver &&
                audioDevice.type in types &&
                audioDevice.hasCapability(requiredCapability)
        }
        if (device == null) {
            Logger.w("[audioRoute] Failed to find an audio device with capability [$requiredCapability], driver name [$deviceDriver] and type [$types]")
            // if not, fallback to the first matching one
            device = devices.firstOrNull { it.type in types && it.hasCapability(requiredCapability) }
        }

        // With no match nothing is changed, and every known device is logged with its driver, type
        // and capabilities.
        if (device == null) {
            Logger.w("[audioRoute] Couldn't find audio device with capability [$requiredCapability] and type [$types]")
            devices.forEach { d ->
                Logger.i("[audioRoute] Audio device: [${d.deviceName} (${d.driverName}) ${d.type} / ${d.capabilities}]")
            }
        } else {
            // A conference counts only when isIn is true; its device is then set and the call is
            // not touched.
            if (conference != null && conference.isIn) { // to support audio in conferences
                val directionName = if (output) "playback" else "recorder"
                Logger.i("[audioRoute] Found [${device.type}] $directionName audio device [${device.deviceName} (${device.driverName})], routing conference audio to it")
                if (output) {
                    conference.outputAudioDevice = device
                } else {
                    conference.inputAudioDevice = device
                }
            } else if (current != null) { // apply to current call
                val directionName = if (output) "playback" else "recorder"
                Logger.i("[audioRoute] Found [${device.type}] $directionName audio device [${device.deviceName} (${device.driverName})], routing call audio to it [callId=$callId]")
                if (output) {
                    current.outputAudioDevice = device
                } else {
                    current.inputAudioDevice = device
                }
            } else { // no call or conference, apply to the core instead
                val directionName = if (output) "playback" else "recorder"
                Logger.i("[audioRoute] Found [${device.type}] $directionName audio device [${device.deviceName} (${device.driverName})], changing core default audio device")
                if (output) {
                    LinphoneApi.setOutputDevice(device)
                } else {
                    LinphoneApi.setInputDevice(device)
                }
            }
        }
    }

    /**
     * Returns the playable device with the lowest rank, or null when no device passes the filters.
     * ignoredDeviceType drops a whole type, and preferredAudioDeviceType keeps only that type. On
     * ties the device listed first wins, because minByOrNull keeps the first minimum. Example: for
     * Speaker, Bluetooth, Earpiece the result is Bluetooth at rank 1; with Bluetooth ignored it is
     * Earpiece at rank 2.
     */
    fun pickPreferredDevice(
        ignoredDeviceType: AudioDevice.Type? = null,
        preferredAudioDeviceType: AudioDevice.Type? = null,
    ): AudioDevice? {
        val rank = { device: AudioDevice ->
            when (device.type) {
                AudioDevice.Type.HearingAid -> 0
                AudioDevice.Type.Headphones, AudioDevice.Type.Headset -> 0
                AudioDevice.Type.Bluetooth, AudioDevice.Type.BluetoothA2DP -> 1
                AudioDevice.Type.Earpiece -> 2
                AudioDevice.Type.Speaker -> 3
                else -> 4
            }
        }

        return LinphoneApi.getAudioDevices()
            .filter { d ->
                d.hasCapability(AudioDevice.Capabilities.CapabilityPlay)
            }.filter { d ->
                Objects.isNull(ignoredDeviceType) || d.type != ignoredDeviceType
            }.filter { d ->
                Objects.isNull(preferredAudioDeviceType) || d.type == preferredAudioDeviceType
            }.minByOrNull(rank)
    }

    /**
     * Filters like pickPreferredDevice, except that one exact device is excluded by id, so another
     * device of the same type can still win. Example: with two Bluetooth devices and one ignored,
     * the other still beats the speaker.
     */
    fun pickFallbackDevice(
        ignoredDevice: AudioDevice? = null,
        preferredAudioDeviceType: AudioDevice.Type? = null,
    ): AudioDevice? {
        // Lowest rank wins: wired/hearing aid, then Bluetooth, speaker, earpiece.
        val rank = { device: AudioDevice ->
            when (device.type) {
                AudioDevice.Type.Headphones, AudioDevice.Type.Headset -> 0
                AudioDevice.Type.HearingAid -> 0
                AudioDevice.Type.Bluetooth, AudioDevice.Type.BluetoothA2DP -> 1
                AudioDevice.Type.Speaker -> 2
                AudioDevice.Type.Earpiece -> 3
                else -> 4
            }
        }

        return LinphoneApi.getAudioDevices()
            .filter { d ->
                d.hasCapability(AudioDevice.Capabilities.CapabilityPlay)
            }.filter { d ->
                Objects.isNull(ignoredDevice) || d.id != ignoredDevice?.id
            }.filter { d ->
                Objects.isNull(preferredAudioDeviceType) || d.type == preferredAudioDeviceType
            }.minByOrNull(rank)
    }

    /**
     * Uses the same type set and play capability check as onAudioDevicesListUpdated, so both agree
     * on what counts as Bluetooth.
     */
    fun hasBluetoothPlaybackDevice(): Boolean {
        return LinphoneApi.getAudioDevices().any {
            it.type in setOf(AudioDevice.Type.Bluetooth, AudioDevice.Type.BluetoothA2DP, AudioDevice.Type.HearingAid) &&
                it.hasCapability(AudioDevice.Capabilities.CapabilityPlay)
        }
    }

    /**
     * Only playable devices other than earpiece and speaker count, so built-in outputs never make
     * this true. Returns true when such a device exists and current is null or of a different
     * type. Example: with Earpiece, Speaker and Bluetooth present, current Earpiece gives true and
     * current Bluetooth gives false; with only Earpiece and Speaker the result is always false.
     */
    fun hasAlternativeOutput(current: AudioDevice.Type?): Boolean {
        val otherPlaybackTypes = LinphoneApi.getAudioDevices()
            .filter { d ->
                d.hasCapability(AudioDevice.Capabilities.CapabilityPlay)
            }
            .filter { it.type != AudioDevice.Type.Earpiece }
            .filter { it.type != AudioDevice.Type.Speaker }
            .map { it.type }
        val differentPlaybackTypeExists = otherPlaybackTypes.isNotEmpty()
        val foundDifferent = differentPlaybackTypeExists && (
            current == null ||
                !otherPlaybackTypes.contains(current)
            )

        return foundDifferent
    }

    private val audioDeviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
            Logger.i("[audioRoute] onAudioDevicesAdded: ${addedDevices.map { it.productName }}")
            scope.launch {
                // Only Bluetooth SCO, BLE headset, BLE speaker and hearing-aid additions trigger a
                // reroute; any other addition is only logged.
                if (addedDevices.any {
                        it.type in setOf(
                            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                            AudioDeviceInfo.TYPE_BLE_HEADSET,
                            AudioDeviceInfo.TYPE_BLE_SPEAKER,
                            AudioDeviceInfo.TYPE_HEARING_AID,
                        )
                    }
                ) {
                    // Reloading first lets Linphone list the new device before routeToBluetooth
                    // searches for it. routeToBluetooth does nothing when there is no call.
                    LinphoneApi.reloadSoundDevices()
                    routeToBluetooth()
                }
            }
        }

        // Any removal reloads Linphone's list, but no route is chosen here.
        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
            Logger.i("[audioRoute] onAudioDevicesRemoved: ${removedDevices.map { it.productName }}")
            scope.launch {
                LinphoneApi.reloadSoundDevices()
            }
        }
    }

    fun registerDeviceCallback() {
        Logger.i("[audioRoute] registerAudioDeviceCallback")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A null handler makes the callbacks run on the main looper's thread; the launched
        // coroutines then do the work on the shared scope.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
    }

    /**
     * Needs a call and its id; without either it returns and nothing is routed. With skipTelecom
     * it goes straight to the device search.
     */
    private fun routeAudioTo(call: Call? = null, types: List<AudioDevice.Type>, skipTelecom: Boolean = false) {
        val current = call ?: LinphoneApi.getCurrentOrFirstCall() ?: return
        val callId = CallUtils.getCallId(current) ?: return

        if (skipTelecom) {
            // Passes the original call argument; when that is null, the search resolves the
            // current call again.
            selectAndApplyAudioDevice(call, types)
            return
        }

        // With core-telecom enabled, the change goes ahead only when a CoreTelecomCallConnection
        // exists for the call id. It is then applied straight to Linphone on the shared scope with
        // the error handler.
        if (callManagerFactory.isCoreTelecomEnabled()) {
            Logger.i("[audioRoute] Using core-telecom for audio routing")
            coreTelecomConnectionRepository.getCoreTelecomConnection(callId) as? CoreTelecomCallConnection ?: return
            scope.launch(exceptionHandler) {
                Logger.w("[audioRoute] Applying route change directly to Linphone")
                selectAndApplyAudioDevice(current, types)
            }
        } else if (oleloTelecom.hasTelecomHelper()) {
            Logger.i(
                "[audioRoute] Call provided & Telecom Helper exists, trying to dispatch audio route change through Telecom API",
            )
            // An empty id skips the lookup, and when no connection is found, no route change is
            // made on this path.
            val connection = if (callId.isNotEmpty()) {
                connectionRepository.getConnection(callId)
            } else {
                null
            }
            if (connection != null) {
                // Telecom takes one route value, so only the first requested type decides it.
                // Every public route method passes a non-empty list, and first() would throw on an
                // empty one.
                val deviceType = types.first()
                // Any type not listed below maps to ROUTE_WIRED_OR_EARPIECE.
                val newRoute = when (deviceType) {
                    AudioDevice.Type.HearingAid,
                    AudioDevice.Type.BluetoothA2DP,
                    AudioDevice.Type.Bluetooth,
                    -> CallAudioState.ROUTE_BLUETOOTH

                    AudioDevice.Type.Headset,
                    AudioDevice.Type.Headphones,
                    -> CallAudioState.ROUTE_WIRED_HEADSET

                    AudioDevice.Type.Earpiece -> CallAudioState.ROUTE_EARPIECE
                    AudioDevice.Type.Speaker -> CallAudioState.ROUTE_SPEAKER
                    else -> CallAudioState.ROUTE_WIRED_OR_EARPIECE
                }

                Logger.i(
                    "[audioRoute] Telecom Helper & matching connection found, dispatching audio route change through it",
                )
                // When setAudioRoute returns false, the same types are applied directly through
                // Linphone, so the Linphone device is still set.
                val lateralApplyFallback = !oleloTelecom.setAudioRoute(connection, newRoute)
                if (lateralApplyFallback) {
                    Logger.w("[audioRoute] Connection is already using this route internally")
                    selectAndApplyAudioDevice(current, types)
                }
            }
        } else {
            Logger.i("[audioRoute] Connection service unavailable. routing directly to linphone")
            selectAndApplyAudioDevice(call, types)
        }
    }
}
