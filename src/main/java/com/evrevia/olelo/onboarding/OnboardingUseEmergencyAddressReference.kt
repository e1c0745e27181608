/*
 * Binds an InputAddressScreenViewModel and exposes its onUseEmergencyAddressTapped method as a
 * Function1 over Boolean. The Z in the signature is the JVM descriptor for a primitive boolean
 * parameter.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.address.InputAddressScreenViewModel
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

// Wrapper for calling `InputAddressScreenViewModel.onUseEmergencyAddressTapped()`
internal class OnboardingUseEmergencyAddressReference(viewModel: Any) :
    FunctionReferenceImpl(
        1, // paramCount
        viewModel,
        InputAddressScreenViewModel::class.java,
        "onUseEmergencyAddressTapped",
        "onUseEmergencyAddressTapped(Z)V",
        0),
    Function1<Boolean, Unit> {
    /**
     * Passes the flag straight through to the bound view model.
     */
    override fun invoke(value: Boolean) {
        (receiver as InputAddressScreenViewModel).onUseEmergencyAddressTapped(value)
    }
}
