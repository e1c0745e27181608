/*
 * Keeps linphone calls in step with the device's native phone calls. Call-state and audio-device
 * events from CallControl drive call presentation and audio routing, and each call-state event
 * also registers or removes a native phone-state listener. That listener feeds handlePhoneState,
 * which sets gsmCallActive and pauses or resumes linphone calls. handleIncomingCall reads the same
 * flag to decline new calls as busy. On API 31 and above a TelephonyCallback is used, below it a
 * PhoneStateListener, and the null checks keep at most one of each registered.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import java.util.concurrent.Executor
import org.linphone.core.Call
import org.linphone.core.Reason
import org.linphone.mediastream.Version

class LegacyCallController(
    private val context: Context,
    private val callPresentation: CallPresenter,
    private val audioRouteUtils: AudioRouteHelper,
    private val linphoneApi: CoreWrapper
) : CallControl {

    /**
     * Set only through setGsmCallActive from native phone-state events; while it is true, incoming
     * linphone calls are declined.
     */
    private var gsmCallActive = false
    /**
     * Resolved on first use, so the system service is not looked up until a listener is registered
     * or removed.
     */
    private val telephonyManager by lazy {
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
    /**
     * Held so it can be removed later and so its callback can tell whether it is still registered;
     * null when no legacy listener is registered.
     */
    private var phoneStateListener: PhoneStateListener? = null
    private var telephonyCallback: TelephonyCallback? = null

    /**
     * During a call, audio follows the active call's route; otherwise the route helper is updated
     * only when it reports a change is needed. The event is always reported as handled.
     */
    override fun onAudioDevicesListUpdated(): Boolean {
        Logger.i("[legacy-call-control] onAudioDevicesListUpdated event received")
        if (linphoneApi.isInCall()) routeCallAudio() else
            if (audioRouteUtils.isRouteNeeded()) audioRouteUtils.updateRoute()
        return true
    }

    override fun onCallStateChanged(call: Call, state: Call.State?): Boolean {
        Logger.i("[legacy-call-control] Preparing to handle call with state: [%s] for call-id [%s]",
            state, call.callLog.callId)
        when (state) {
            Call.State.IncomingReceived -> handleIncomingCall(call)
            Call.State.Connected -> {
                callPresentation.presentConnectedCall(call)
                // Routing happens only when this is the sole call: with a second call connecting
                // the count is 2 and the existing route is left alone.
                if (linphoneApi.getCallsCount() == 1) routeCallAudio(call)
            }
            else -> {}
        }
        // Released, End and Error remove the native listener; every other state, including null,
        // registers it, which does nothing new when one is already held.
        if (isCallActive(state)) unregisterPhoneListener() else registerPhoneListener()
        return true
    }


    fun createPhoneStateListener(): PhoneStateListener =
        object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, phoneNumber: String) {
                // Once unregisterPhoneListener clears the field, a late callback from this
                // listener is ignored.
                phoneStateListener?.let { handlePhoneState(state) }
            }
        }

    @SuppressLint("NewApi")
    fun createTelephonyCallback(): TelephonyCallback =
        object : TelephonyCallback(),
            TelephonyCallback.CallStateListener {
            override fun onCallStateChanged(state: Int) {
                // Same guard as the legacy listener: events delivered after unregistration are
                // dropped.
                telephonyCallback?.let { handlePhoneState(state) }
            }
        }

    /**
     * Ringing and off-hook both count as a native call in progress; any other value leaves the
     * flag unchanged.
     */
    fun handlePhoneState(state: Int) {
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                Logger.i("[legacy-call-control] Native phone state is ringing")
                setGsmCallActive(true)
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                Logger.i("[legacy-call-control] Native phone state is off hook")
                setGsmCallActive(true)
            }
            TelephonyManager.CALL_STATE_IDLE -> {
                Logger.i("[legacy-call-control] Native phone state is idle")
                setGsmCallActive(false)
            }
        }
    }

    fun isCallActive(state: Call.State?): Boolean =
        when (state) {
            Call.State.Released, Call.State.End, Call.State.Error -> true
            else -> false
        }

    /**
     * When a native call is ringing or off hook, the call is declined with Busy and never
     * presented.
     */
    fun handleIncomingCall(call: Call) {
        if (gsmCallActive) {
            Logger.w("[legacy-call-control] GSM call in progress. declining linphone call.")
            call.decline(Reason.Busy)
        } else {
            callPresentation.presentIncomingCall(call)
        }
    }


    fun registerPhoneListener() {
        // Without READ_PHONE_STATE nothing is registered and both fields keep their current
        // values.
        if (!ActivityTracker.hasPhoneStatePermission(context)) {
            Logger.w("[legacy-call-control] No READ_PHONE_STATE permission. Cannot register phone listener")
            return
        }
        // register PhoneState listener
        if (Version.sdkAboveOrEqual(31) && telephonyCallback == null) {
            telephonyCallback = createTelephonyCallback()
            val handler = Handler(Looper.getMainLooper())
            // The executor posts each callback onto the main looper, so handlePhoneState runs on
            // the main thread.
            telephonyManager.registerTelephonyCallback(
                Executor { command -> postToMainThread(handler, command) },
                telephonyCallback!!
            )
            Logger.i("[legacy-call-control] registered telephony callback")
        } else if (!Version.sdkAboveOrEqual(31) && phoneStateListener == null) {
            phoneStateListener = createPhoneStateListener()
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
            Logger.i("[legacy-call-control] registered legacy phone listener")
        }
    }

    /**
     * The telephony callback is unregistered with the system only on API 31+ with permission, but
     * both fields are cleared either way, so the callback guards ignore anything delivered
     * afterwards.
     */
    fun unregisterPhoneListener() {
        if (Version.sdkAboveOrEqual(31) && ActivityTracker.hasPhoneStatePermission(context)) {
            telephonyCallback?.let(telephonyManager::unregisterTelephonyCallback)
        }
        phoneStateListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE) }
        telephonyCallback = null
        phoneStateListener = null
    }

    /**
     * Uses the given call, else the core's active call; with neither, nothing is routed.
     */
    fun routeCallAudio(call: Call? = null) {
        val callToRoute = call ?: linphoneApi.getActiveCall()
        if (callToRoute != null) audioRouteUtils.routeCall(callToRoute)
    }

    /**
     * Example: ringing then idle sets true, then false with wasActive true, so calls are paused
     * and then resumed.
     */
    fun setGsmCallActive(active: Boolean) {
        val wasActive = gsmCallActive
        gsmCallActive = active
        // An active native call pauses the linphone call. Returning to idle from it resumes it;
        // the idle that a listener reports as it registers leaves a call the user holds on hold.
        if (active) linphoneApi.pauseAllCalls() else if (wasActive) linphoneApi.resumeCall()
    }

    companion object {
        private fun postToMainThread(handler: Handler, runnable: Runnable) {
            handler.post(runnable)
        }
    }
}
