/*
 * Binds an InputAddressScreenViewModel and exposes its onSaveEmergencyAddressTapped method as a
 * Function1 taking AddressDetails. The name and JVM signature given to FunctionReferenceImpl must
 * match that method for reflection and equality checks to work.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.myaccount.AddressDetails
import com.evrevia.olelo.onboarding.address.InputAddressScreenViewModel
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

// Wrapper for calling `InputAddressScreenViewModel.onSaveEmergencyAddressTapped()`
internal class OnboardingSaveEmergencyAddressReference(viewModel: Any) :
    FunctionReferenceImpl(
        1, // paramCount
        viewModel,
        InputAddressScreenViewModel::class.java,
        "onSaveEmergencyAddressTapped",
        "onSaveEmergencyAddressTapped(Lcom/evrevia/olelo/myaccount/AddressDetails;)V",
        0),
    Function1<AddressDetails, Unit> {
    /**
     * Passes the address details through unchanged to the bound view model.
     */
    override fun invoke(addressDetails: AddressDetails) {
        (receiver as InputAddressScreenViewModel).onSaveEmergencyAddressTapped(addressDetails)
    }
}
