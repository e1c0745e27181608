/*
 * Zero-argument callback that invokes onEraseAllTap on the held view model.
 */
package com.evrevia.olelo.dialer

class DialerScreen_1_4_1_1(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onEraseAllTap()
    }
}
