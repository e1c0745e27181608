/*
 * Binds an InputAddressScreenViewModel as the receiver and exposes its no-argument
 * onErrorMessageAcknowledged method as a Function0 callback.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.address.InputAddressScreenViewModel
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

// Wrapper for calling `InputAddressScreenViewModel.onErrorMessageAcknowledged()`
internal class OnboardingErrorMessageAcknowledgedReference(viewModel: Any) :
    FunctionReferenceImpl(
        0, // paramCount
        viewModel,
        InputAddressScreenViewModel::class.java,
        "onErrorMessageAcknowledged",
        "onErrorMessageAcknowledged()V",
        0),
    Function0<Unit> {
    /**
     * Forwards the call to the bound view model; a receiver of any other type makes this cast
     * throw ClassCastException.
     */
    override fun invoke() {
        (receiver as InputAddressScreenViewModel).onErrorMessageAcknowledged()
    }
}
