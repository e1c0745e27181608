/*
 * Wraps ResetPasswordScreenViewModel.onStart as a () -> Unit value; each invocation forwards one
 * call.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel

class ResetOnStart(
    private val receiver: ResetPasswordScreenViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.onStart()
    }
}
