/*
 * Wraps one Linphone Call as a CallConnection and tracks a CallState, which starts at RINGING for
 * incoming calls and DIALING for outgoing ones. setActive and hold first call into
 * callControlScope, and they change state only when the result is Success. An Error result or an
 * exception returns CallResult.Failure and leaves state as it was. disconnect passes a LOCAL
 * disconnect cause to callControlScope, then terminates the Linphone call and marks it
 * DISCONNECTED. Every caught exception is recorded to Crashlytics and logged before it is returned
 * inside a failure.
 */
package com.evrevia.olelo.telecom.manager.coretelecom

import android.content.Context
import android.telecom.DisconnectCause
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.telecom.manager.CallState
import common.CallConnection
import common.CallResult
import app.core.Logger
import androidx.core.telecom.CallControlResult
import androidx.core.telecom.CallControlScope
import org.linphone.core.Call

class CoreTelecomCallConnection(
    override val callId: String,
    private val linphoneCall: Call,
    val isIncoming: Boolean,
    private val callControlScope: CallControlScope,
    private val context: Context?
) : CallConnection {

    /**
     * Only this class can write state, so callers change it through the methods below.
     */
    override var state: CallState = if (isIncoming) CallState.RINGING else CallState.DIALING
        private set

    /**
     * Returns the wrapped Call itself; anything done to it directly does not update state.
     */
    fun getLinphoneCall(): Call = linphoneCall

    /**
     * Changes only the local state and never contacts callControlScope, so it always returns
     * Success.
     */
    suspend fun setDialing(): CallResult {
        Logger.i("[ct-call-connection] Set call dialing $callId")
        state = CallState.DIALING
        return CallResult.Success
    }

    suspend fun setRinging(): CallResult {
        Logger.i("[ct-call-connection] Set call ringing $callId")
        state = CallState.RINGING
        return CallResult.Success
    }

    override suspend fun setActive(): CallResult {
        Logger.i("[ct-call-connection] trying to mark call [$callId] as active")
        return try {
            when (val result = callControlScope.setActive()) {
                is CallControlResult.Success -> {
                    state = CallState.ACTIVE
                    Logger.i("[ct-call-connection] Set call active $callId")
                    CallResult.Success
                }
                is CallControlResult.Error -> {
                    Logger.w("[ct-call-connection] Failed to set call active $callId: ${result.errorCode}")
                    CallResult.Failure("Failed to set active: ${result.errorCode}")
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Logger.e(e, "[ct-call-connection] Exception setting call active $callId")
            CallResult.Failure("Failed to set active", e)
        }
    }

    override suspend fun hold(): CallResult {
        Logger.i("[ct-call-connection] trying to put call [$callId] on hold")
        return try {
            when (val result = callControlScope.setInactive()) {
                is CallControlResult.Success -> {
                    // The pause runs only after Success; if pause throws, state stays unchanged and
                    // the catch returns a failure.
                    linphoneCall.pause()
                    state = CallState.HOLDING
                    Logger.i("[ct-call-connection] Held call $callId")
                    CallResult.Success
                }
                is CallControlResult.Error -> {
                    Logger.w("[ct-call-connection] Failed to hold call $callId: ${result.errorCode}")
                    CallResult.Failure("Failed to hold call: ${result.errorCode}")
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Logger.e(e, "[ct-call-connection] Exception holding call $callId")
            CallResult.Failure("Failed to hold call", e)
        }
    }

    override suspend fun disconnect(): CallResult {
        Logger.i("[ct-call-connection] trying to disconnect call [$callId]")
        return try {
            val disconnectCause = DisconnectCause(DisconnectCause.LOCAL)
            // This result is only logged, so an Error result still goes on to terminate and
            // DISCONNECTED.
            val result = callControlScope.disconnect(disconnectCause)
            
            // Also terminate on Linphone side
            linphoneCall.terminate()
            
            state = CallState.DISCONNECTED
            Logger.i("[ct-call-connection] Disconnected call $callId, result=$result")
            CallResult.Success
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Logger.e(e, "[ct-call-connection] Failed to disconnect call $callId")
            CallResult.Failure("Failed to disconnect call", e)
        }
    }

    companion object
}
