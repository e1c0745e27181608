/*
 * Zero-argument callback that forwards each call to the view model's onDialVoicemail.
 */
package com.evrevia.olelo.dialer

class CompactPortraitOnVoicemail(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onDialVoicemail()
    }
}
