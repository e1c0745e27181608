/*
 * Adapts the agreements view model's onAreaCodeSelected into a (String) -> Unit; invoke and
 * forwardAreaCodeSelected both hand the code over unchanged.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.agreements.AgreementsScreenViewModel

class AreaCodeSelectedForwarder(private val viewModel: AgreementsScreenViewModel) : (String) -> Unit {
    override fun invoke(code: String) = forwardAreaCodeSelected(code)

    fun forwardAreaCodeSelected(code: String) = viewModel.onAreaCodeSelected(code)
}
