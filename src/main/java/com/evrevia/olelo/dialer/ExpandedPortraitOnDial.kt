/*
 * String callback that calls onDial on its view model with that string.
 */
package com.evrevia.olelo.dialer

class ExpandedPortraitOnDial(private val receiver: DialerScreenViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.onDial(p1)
    }
}
