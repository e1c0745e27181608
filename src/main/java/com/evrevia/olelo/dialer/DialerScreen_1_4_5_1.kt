/*
 * Zero-argument callback that invokes onDialVoicemail on the held view model.
 */
package com.evrevia.olelo.dialer

class DialerScreen_1_4_5_1(private val receiver: DialerScreenViewModel) : Function0<Unit> {
    override fun invoke() {
        receiver.onDialVoicemail()
    }
}
