/*
 * Callback with no arguments that calls onEraseAllTap on its view model.
 */
package com.evrevia.olelo.dialer

class ExpandedPortraitOnEraseAll(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onEraseAllTap()
    }
}
