/*
 * Adapts the input-number view model's onStop into a no-argument callback that forwards each
 * invoke straight through.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.verifynumber.InputNumberScreenViewModel

class InputNumberOnStopReference(private val viewModel: InputNumberScreenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.onStop()
}
