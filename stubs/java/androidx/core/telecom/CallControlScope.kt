/*
 * Stand-in for androidx.core.telecom's CallControlScope (core-telecom is not served): the handle
 * through which an app tells the platform that its call became active, went on hold or ended.
 * No system telecom here: a call that has been disconnected refuses further changes.
 */
package androidx.core.telecom

import android.telecom.DisconnectCause

class CallControlScope {
    @Volatile
    private var disconnected = false

    suspend fun setActive(): CallControlResult = change()

    suspend fun setInactive(): CallControlResult = change()

    suspend fun disconnect(disconnectCause: DisconnectCause): CallControlResult =
        change().also { disconnected = true }

    private fun change(): CallControlResult =
        if (disconnected) CallControlResult.Error(ERROR_CALL_IS_NOT_BEING_TRACKED) else CallControlResult.Success

    private companion object {
        /** The library's code for a call the platform no longer tracks. */
        const val ERROR_CALL_IS_NOT_BEING_TRACKED = 3
    }
}
