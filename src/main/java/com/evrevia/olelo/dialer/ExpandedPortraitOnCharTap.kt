/*
 * Character callback that calls onDialerCharTap with the same character.
 */
package com.evrevia.olelo.dialer

class ExpandedPortraitOnCharTap(private val receiver: DialerScreenViewModel) : Function1<Char, Unit> {
    override fun invoke(p1: Char) {
        receiver.onDialerCharTap(p1)
    }
}
