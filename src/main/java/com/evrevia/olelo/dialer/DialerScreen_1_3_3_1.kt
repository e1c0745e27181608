/*
 * Zero-argument callback that forwards each call to the view model's onReturnToCallTap.
 */
package com.evrevia.olelo.dialer

class DialerScreen_1_3_3_1(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onReturnToCallTap()
    }
}
