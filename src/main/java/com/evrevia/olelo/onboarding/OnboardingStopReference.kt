/*
 * Binds an InputAddressScreenViewModel and exposes its onStop method as a parameterless Function0,
 * the counterpart to the onStart reference.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.address.InputAddressScreenViewModel
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

// Wrapper for calling `InputAddressScreenViewModel.onStop()`
internal class OnboardingStopReference(viewModel: Any) :
    FunctionReferenceImpl(
        0, // paramCount
        viewModel,
        InputAddressScreenViewModel::class.java,
        "onStop",
        "onStop()V",
        0,
    ),
    Function0<Unit> {
    /**
     * Forwards to onStop on the bound view model; the cast fails for any other receiver type.
     */
    override fun invoke() {
        (receiver as InputAddressScreenViewModel).onStop()
    }
}
