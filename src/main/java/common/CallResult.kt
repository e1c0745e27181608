/*
 * The outcome of a change asked of a call's telecom connection.
 */
package common

sealed class CallResult {
    object Success : CallResult()

    data class Failure(val error: String, val cause: Throwable? = null) : CallResult()
}
