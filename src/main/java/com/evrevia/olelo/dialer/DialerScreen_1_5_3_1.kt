/*
 * Callback with no arguments that calls onReturnToCallTap on its view model.
 */
package com.evrevia.olelo.dialer

class DialerScreen_1_5_3_1(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onReturnToCallTap()
    }
}
