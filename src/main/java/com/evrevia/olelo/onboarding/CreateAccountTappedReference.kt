/*
 * Adapts the agreements view model's create-account handler into a no-argument callback, calling
 * it once per invoke.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.agreements.AgreementsScreenViewModel

class CreateAccountTappedReference(private val viewModel: AgreementsScreenViewModel) : () -> Unit {
    override operator fun invoke() = viewModel.onCreateAccountTapped()
}
