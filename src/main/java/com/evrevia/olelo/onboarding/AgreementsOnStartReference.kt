/*
 * Adapts the agreements view model's onStart into a no-argument callback that forwards each invoke
 * straight through.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.agreements.AgreementsScreenViewModel

class AgreementsOnStartReference(private val viewModel: AgreementsScreenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.onStart()
}
