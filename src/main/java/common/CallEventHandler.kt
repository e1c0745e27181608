package common

import org.linphone.core.Call

/**
 * A call control: it follows the SIP calls' states on the telephony side (Telecom or
 * core-telecom). A state reaches handleCallState unless onCallStateChanged is overridden, and the
 * end of the last call reaches disconnectAll unless onLastCallEnded is. A control is ready unless
 * it says otherwise.
 */
interface CallEventHandler {
    suspend fun isCallControlReady(): Boolean = true

    /**
     * Returns false when the control could not handle the state.
     */
    suspend fun onCallStateChanged(call: Call, state: Call.State?): Boolean = handleCallState(call, state)

    suspend fun handleCallState(call: Call, state: Call.State?): Boolean = true

    suspend fun onLastCallEnded() = disconnectAll()

    suspend fun disconnectAll() {}
}
