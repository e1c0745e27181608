/*
 * Adapts the input-number view model's onStart into a no-argument callback that forwards each
 * invoke straight through.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.verifynumber.InputNumberScreenViewModel

class InputNumberOnStartReference(private val viewModel: InputNumberScreenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.onStart()
}
