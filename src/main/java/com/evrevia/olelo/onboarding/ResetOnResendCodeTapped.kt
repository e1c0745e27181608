/*
 * Wraps ResetPasswordScreenViewModel.onResendCodeTapped as a () -> Unit value; every invocation
 * forwards exactly once.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel

class ResetOnResendCodeTapped(
    private val receiver: ResetPasswordScreenViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.onResendCodeTapped()
    }
}
