/*
 * Adapts the input-number view model's onErrorMessageAcknowledged into a (String) -> Unit, so
 * invoke and the named method both forward the message unchanged.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.verifynumber.InputNumberScreenViewModel

class InputNumberErrorMessageForwarder(private val viewModel: InputNumberScreenViewModel) : (String) -> Unit {
    override fun invoke(msg: String) = forwardErrorMessageAcknowledged(msg)

    fun forwardErrorMessageAcknowledged(msg: String) = viewModel.onErrorMessageAcknowledged(msg)
}
