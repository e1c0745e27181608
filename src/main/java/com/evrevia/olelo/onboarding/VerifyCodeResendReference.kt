/*
 * Adapts the verify-code view model's resend-tap handler into a no-argument callback that calls it
 * once per invoke.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.verifynumber.VerifyCodeScreenViewModel

class VerifyCodeResendReference(private val viewModel: VerifyCodeScreenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.onResendCodeTapped()
}
