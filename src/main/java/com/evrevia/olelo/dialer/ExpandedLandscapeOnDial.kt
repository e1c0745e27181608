/*
 * Callback that passes its string argument straight to the view model's onDial.
 */
package com.evrevia.olelo.dialer

class ExpandedLandscapeOnDial(private val receiver: DialerScreenViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.onDial(p1)
    }
}
