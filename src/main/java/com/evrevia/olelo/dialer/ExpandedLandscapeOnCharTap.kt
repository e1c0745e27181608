/*
 * Callback that forwards the received character to the view model's onDialerCharTap.
 */
package com.evrevia.olelo.dialer

class ExpandedLandscapeOnCharTap(private val receiver: DialerScreenViewModel) : Function1<Char, Unit> {
    override fun invoke(p1: Char) {
        receiver.onDialerCharTap(p1)
    }
}
