/*
 * Wraps LoginScreenViewModel.onStop as a () -> Unit value that forwards every invocation.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.login.LoginScreenViewModel

class LoginOnStop(
    private val receiver: LoginScreenViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.onStop()
    }
}
