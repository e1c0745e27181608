/*
 * A call's connection with the platform's telecom: its state, and marking it active, on hold or
 * ended.
 */
package common

import com.evrevia.olelo.telecom.manager.CallState

interface CallConnection {
    val callId: String
    val state: CallState

    suspend fun setActive(): CallResult

    suspend fun hold(): CallResult

    suspend fun disconnect(): CallResult
}
