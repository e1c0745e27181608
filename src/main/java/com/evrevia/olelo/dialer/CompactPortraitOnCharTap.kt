/*
 * One-argument callback that passes each tapped character to the view model's onDialerCharTap.
 */
package com.evrevia.olelo.dialer

class CompactPortraitOnCharTap(private val receiver: DialerScreenViewModel) : Function1<Char, Unit> {
    override fun invoke(p1: Char) {
        receiver.onDialerCharTap(p1)
    }
}
