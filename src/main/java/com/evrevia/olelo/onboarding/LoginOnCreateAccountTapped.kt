/*
 * Adapts LoginScreenViewModel.onCreateAccountTapped into a () -> Unit value; each call forwards
 * once, with no extra logic.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.login.LoginScreenViewModel

class LoginOnCreateAccountTapped(
    private val receiver: LoginScreenViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.onCreateAccountTapped()
    }
}
