/*
 * Serves as the shared base for active-call screen view models. Subclasses supply the log tag, the
 * view name and updateState, and this class forwards user actions to inCallService. Each action
 * that changes a call runs in viewModelScope and hands the returned call list to updateState.
 * onStart registers this object as the service's listener and onStop removes it, so the two must
 * be paired; between them, pushed call changes arrive through onAppCallsStateChanged.
 */
package com.evrevia.olelo.incall

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.incall.model.AppCallWithPeerData
import com.evrevia.olelo.incall.model.OutputAudioDevice
import common.Analytics
import common.AppCallsStateListener
import app.core.Logger
import kotlinx.coroutines.launch

abstract class ActiveCallScreenViewModel<T, V>(
    private val inCallService: InCallService,
    private val analytics: Analytics
) : ViewModel(),
    AppCallsStateListener {

    abstract val logTag: String
    abstract val viewName: String
    open val viewType: String = ""

    /**
     * Both arguments default to null. Action handlers pass only the call list, so the outputs stay
     * null unless the listener callback supplies them.
     */
    abstract fun updateState(
        callsWithPeers: List<AppCallWithPeerData>? = null,
        availableAudioOutputs: List<OutputAudioDevice>? = null
    )

    fun onEndCall(callIds: List<String>) {
        Logger.i("$logTag onEndCall: $callIds")
        inCallService.terminateCalls(callIds)
    }

    open fun onMuteChanged(callId: String, muted: Boolean) {
        Logger.i("$logTag onMuteChanged: $callId : $muted")
        viewModelScope.launch {
            val callsWithPeers = inCallService.setCallMuted(callId, muted)
            updateState(callsWithPeers)
        }
    }

    fun onOutputChanged(id: String) {
        Logger.i("$logTag onOutputChanged: $id")
        viewModelScope.launch {
            val callsWithPeers = inCallService.selectAudioDevice(id)
            updateState(callsWithPeers)
        }
    }

    open fun onStart() {
        Logger.i("$logTag onStart")
        analytics.trackEvent(
            "ui_view_shown",
            mapOf(
                "view_name" to viewName,
                "view_type" to viewType
            )
        )
        // The first call list is fetched asynchronously, but the listener below is registered
        // right away, so a pushed update may reach updateState before this fetch does.
        viewModelScope.launch {
            val callsWithPeers = inCallService.listCalls()
            updateState(callsWithPeers)
        }
        inCallService.registerListener(this)
    }

    open fun onStop() {
        Logger.i("$logTag onStop")
        inCallService.unregisterListener()
    }

    /**
     * Unlike the action handlers, this path also reads the available audio outputs synchronously,
     * so the state gets both lists together.
     */
    override fun onAppCallsStateChanged(newData: List<AppCallWithPeerData>) {
        Logger.i("$logTag onAppCallsStateChanged: $newData")
        updateState(
            newData,
            inCallService.getOutputAudioDevices()
        )
    }

    fun onVolumeChanged(volume: Float) {
        Logger.i("$logTag onVolumeChanged: $volume")
        analytics.trackInteraction(viewName, action = "volume change")
        viewModelScope.launch {
            val callsWithPeers = inCallService.setStreamVolume(volume)
            updateState(callsWithPeers)
        }
    }
}
