/*
 * Adapts LoginScreenViewModel.onLoginTapped to a (String, String) -> Unit value; invoke delegates
 * to onLoginTapped2, which passes both strings in order.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.login.LoginScreenViewModel

class LoginOnLoginTapped(
    private val receiver: LoginScreenViewModel,
) : (String, String) -> Unit {
    override fun invoke(p0: String, p1: String) { onLoginTapped2(p0, p1) }
    fun onLoginTapped2(p0: String, p1: String) {
        receiver.onLoginTapped(p0, p1)
    }
}
