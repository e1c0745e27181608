/*
 * Adapts the verify-code view model's onBroadcastCodeReceived into a (String) -> Unit, so invoke
 * and the named method both pass the code through unchanged.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.verifynumber.VerifyCodeScreenViewModel

class VerifyCodeBroadcastForwarder(private val viewModel: VerifyCodeScreenViewModel) : (String) -> Unit {
    override fun invoke(code: String) = forwardBroadcastCodeReceived(code)

    fun forwardBroadcastCodeReceived(code: String) = viewModel.onBroadcastCodeReceived(code)
}
