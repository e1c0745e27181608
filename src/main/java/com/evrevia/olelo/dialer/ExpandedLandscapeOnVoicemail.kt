/*
 * Zero-argument callback that invokes onDialVoicemail on the held view model.
 */
package com.evrevia.olelo.dialer

class ExpandedLandscapeOnVoicemail(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onDialVoicemail()
    }
}
