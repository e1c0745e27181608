/*
 * Stand-in for androidx.core.telecom's CallControlResult (core-telecom is not served): the outcome
 * of asking the platform to change a call's state; no system telecom here.
 */
package androidx.core.telecom

sealed class CallControlResult {
    object Success : CallControlResult()

    /** errorCode tells why the platform refused the change. */
    data class Error(val errorCode: Int) : CallControlResult()
}
