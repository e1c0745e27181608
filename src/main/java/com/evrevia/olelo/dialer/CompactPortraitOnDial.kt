/*
 * Callback that hands the given string unchanged to the view model's onDial.
 */
package com.evrevia.olelo.dialer

class CompactPortraitOnDial(private val receiver: DialerScreenViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.onDial(p1)
    }
}
