/*
 * Zero-argument callback that invokes onEraseAllTap on the held view model.
 */
package com.evrevia.olelo.dialer

class ExpandedLandscapeOnEraseAll(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onEraseAllTap()
    }
}
