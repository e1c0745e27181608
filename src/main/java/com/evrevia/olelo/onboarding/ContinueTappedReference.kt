/*
 * Adapts the input-number view model's onContinueTapped into a (String, Boolean) -> Unit, passing
 * the code and the flag in the same order.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.verifynumber.InputNumberScreenViewModel

class ContinueTappedReference(private val viewModel: InputNumberScreenViewModel) : (String, Boolean) -> Unit {
    override operator fun invoke(
        countryCode: String,
        isValid: Boolean
    ) = viewModel.onContinueTapped(countryCode, isValid)
}
