/*
 * Adapts the agreements view model's onStop into a no-argument callback that forwards each invoke
 * straight through.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.agreements.AgreementsScreenViewModel

class AgreementsOnStopReference(private val viewModel: AgreementsScreenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.onStop()
}
