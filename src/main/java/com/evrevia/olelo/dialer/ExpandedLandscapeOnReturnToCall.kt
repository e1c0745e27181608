/*
 * Zero-argument callback that invokes onReturnToCallTap on the held view model.
 */
package com.evrevia.olelo.dialer

class ExpandedLandscapeOnReturnToCall(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onReturnToCallTap()
    }
}
