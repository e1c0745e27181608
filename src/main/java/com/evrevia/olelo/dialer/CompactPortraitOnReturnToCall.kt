/*
 * Zero-argument callback that forwards each call to the view model's onReturnToCallTap.
 */
package com.evrevia.olelo.dialer

class CompactPortraitOnReturnToCall(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onReturnToCallTap()
    }
}
