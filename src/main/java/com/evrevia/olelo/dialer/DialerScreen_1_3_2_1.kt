/*
 * One-argument callback that passes each tapped character to the view model's onDialerCharTap.
 */
package com.evrevia.olelo.dialer

class DialerScreen_1_3_2_1(private val receiver: DialerScreenViewModel) : Function1<Char, Unit> {
    override fun invoke(p1: Char) {
        receiver.onDialerCharTap(p1)
    }
}
