/*
 * Adapts the verify-code view model's onErrorMessageAcknowledged into a (String) -> Unit, so
 * invoke and the named method both pass the message through.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.verifynumber.VerifyCodeScreenViewModel

class VerifyCodeErrorForwarder(private val viewModel: VerifyCodeScreenViewModel) : (String) -> Unit {
    override fun invoke(msg: String) = forwardErrorMessageAcknowledged(msg)

    fun forwardErrorMessageAcknowledged(msg: String) = viewModel.onErrorMessageAcknowledged(msg)
}
