/*
 * Adapts the verify-code view model's onCodeChanged into a (List<Char>) -> Unit and hands each
 * list straight to it.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.verifynumber.VerifyCodeScreenViewModel

class VerifyCodeChangedForwarder(private val viewModel: VerifyCodeScreenViewModel) : (List<Char>) -> Unit {
    override fun invoke(code: List<Char>) = forwardCodeChanged(code)

    fun forwardCodeChanged(code: List<Char>) = viewModel.onCodeChanged(code)
}
