/*
 * Adapts the reset-password view model's onStop into a no-argument function, so it can be passed
 * wherever a () -> Unit callback is expected.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel

class ResetPasswordOnStopReference(private val viewModel: ResetPasswordScreenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.onStop()
}
