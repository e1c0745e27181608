/*
 * Stand-in for androidx.core.telecom's CallsManager (core-telecom is not served): the app registers
 * with the platform's telecom and adds its calls to it. No system telecom here: a call can only be
 * added once the app registered, and the call's block runs at once with its own control scope.
 */
package androidx.core.telecom

import android.content.Context

class CallsManager(private val context: Context) {
    @Volatile
    private var registered = false

    fun registerAppWithTelecom(capabilities: Int) {
        registered = true
    }

    suspend fun addCall(callAttributes: CallAttributesCompat, block: suspend CallControlScope.() -> Unit) {
        check(registered) { "the app is not registered with telecom" }
        CallControlScope().block()
    }

    companion object {
        const val CAPABILITY_BASELINE = 1
    }
}
