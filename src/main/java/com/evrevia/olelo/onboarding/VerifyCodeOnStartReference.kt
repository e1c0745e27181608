/*
 * Adapts the verify-code view model's onStart into a no-argument callback that forwards each
 * invoke straight through.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.verifynumber.VerifyCodeScreenViewModel

class VerifyCodeOnStartReference(private val viewModel: VerifyCodeScreenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.onStart()
}
