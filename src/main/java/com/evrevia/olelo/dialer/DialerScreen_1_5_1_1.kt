/*
 * Callback with no arguments that calls onEraseAllTap on its view model.
 */
package com.evrevia.olelo.dialer

class DialerScreen_1_5_1_1(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onEraseAllTap()
    }
}
