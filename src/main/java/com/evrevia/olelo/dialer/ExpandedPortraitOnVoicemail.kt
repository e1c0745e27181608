/*
 * Callback with no arguments that calls onDialVoicemail on its view model.
 */
package com.evrevia.olelo.dialer

class ExpandedPortraitOnVoicemail(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onDialVoicemail()
    }
}
