/*
 * Adapts ResetPasswordScreenViewModel.onErrorAcknowledged to a (String) -> Unit value; invoke and
 * the public onErrorAcknowledged method both forward the string as given.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel

class ResetOnErrorAcknowledged(
    private val receiver: ResetPasswordScreenViewModel,
) : (String) -> Unit {
    override fun invoke(p0: String) { onErrorAcknowledged(p0) }
    fun onErrorAcknowledged(p0: String) {
        receiver.onErrorAcknowledged(p0)
    }
}
