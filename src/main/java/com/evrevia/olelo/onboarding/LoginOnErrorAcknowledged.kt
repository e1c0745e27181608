/*
 * Adapts LoginScreenViewModel.onErrorAcknowledged to a (String) -> Unit value; invoke and
 * onErrorAcknowledged2 both pass the string through unchanged.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.login.LoginScreenViewModel

class LoginOnErrorAcknowledged(
    private val receiver: LoginScreenViewModel,
) : (String) -> Unit {
    override fun invoke(p0: String) { onErrorAcknowledged2(p0) }
    fun onErrorAcknowledged2(p0: String) {
        receiver.onErrorAcknowledged(p0)
    }
}
