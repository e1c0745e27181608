/*
 * Character callback that calls onDialerCharTap with the same character.
 */
package com.evrevia.olelo.dialer

class DialerScreen_1_5_2_1(private val receiver: DialerScreenViewModel) : Function1<Char, Unit> {
    override fun invoke(p1: Char) {
        receiver.onDialerCharTap(p1)
    }
}
