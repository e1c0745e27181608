/*
 * Binds an InputAddressScreenViewModel and exposes its onStart method as a parameterless
 * Function0, with arity 0 matching the empty signature.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.address.InputAddressScreenViewModel
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

// Wrapper for calling `InputAddressScreenViewModel.onStart()`
internal class OnboardingStartReference(viewModel: Any) :
    FunctionReferenceImpl(
        0, // paramCount
        viewModel,
        InputAddressScreenViewModel::class.java,
        "onStart",
        "onStart()V",
        0,
    ),
    Function0<Unit> {
    /**
     * Forwards to onStart on the bound view model.
     */
    override fun invoke() {
        (receiver as InputAddressScreenViewModel).onStart()
    }
}
