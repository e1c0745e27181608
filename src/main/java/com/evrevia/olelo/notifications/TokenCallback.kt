/*
 * Turns a (String) -> Unit callback into coroutine resumption by resuming the held continuation
 * with the token it is given.
 */
package com.evrevia.olelo.notifications

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class TokenCallback(
    private val continuation: CancellableContinuation<String>,
) : (String) -> Unit {

    override fun invoke(token: String) {
        onTokenReceived(token)
    }

    fun onTokenReceived(token: String) {
        continuation.resume(token)
    }
}
