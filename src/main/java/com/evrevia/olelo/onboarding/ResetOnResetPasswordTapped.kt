/*
 * Adapts ResetPasswordScreenViewModel.onResetPasswordTapped to a (String, String) -> Unit value;
 * invoke delegates to a same-named method that passes both strings in their original order.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel

class ResetOnResetPasswordTapped(
    private val receiver: ResetPasswordScreenViewModel,
) : (String, String) -> Unit {
    override fun invoke(p0: String, p1: String) { onResetPasswordTapped(p0, p1) }
    fun onResetPasswordTapped(p0: String, p1: String) {
        receiver.onResetPasswordTapped(p0, p1)
    }
}
