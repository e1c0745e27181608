/*
 * Zero-argument callback that forwards each call to the view model's onEraseAllTap.
 */
package com.evrevia.olelo.dialer

class CompactPortraitOnEraseAll(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onEraseAllTap()
    }
}
