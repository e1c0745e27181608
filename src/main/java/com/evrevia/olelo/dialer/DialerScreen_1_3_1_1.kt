/*
 * Zero-argument callback that forwards each call to the view model's onEraseAllTap.
 */
package com.evrevia.olelo.dialer

class DialerScreen_1_3_1_1(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onEraseAllTap()
    }
}
