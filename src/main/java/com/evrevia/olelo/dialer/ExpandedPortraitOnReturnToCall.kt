/*
 * Callback with no arguments that calls onReturnToCallTap on its view model.
 */
package com.evrevia.olelo.dialer

class ExpandedPortraitOnReturnToCall(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onReturnToCallTap()
    }
}
