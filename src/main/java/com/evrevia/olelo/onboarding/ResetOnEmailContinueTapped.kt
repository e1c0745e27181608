/*
 * Adapts ResetPasswordScreenViewModel.onEmailContinueTapped to a (String) -> Unit value; invoke
 * routes through a same-named method that passes the string unchanged.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel

class ResetOnEmailContinueTapped(
    private val receiver: ResetPasswordScreenViewModel,
) : (String) -> Unit {
    override fun invoke(p0: String) { onEmailContinueTapped(p0) }
    fun onEmailContinueTapped(p0: String) {
        receiver.onEmailContinueTapped(p0)
    }
}
