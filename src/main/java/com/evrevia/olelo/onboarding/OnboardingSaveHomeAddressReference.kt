/*
 * Binds an InputAddressScreenViewModel and exposes its onSaveHomeAddressTapped method as a
 * Function1 taking AddressDetails. It works like the emergency-address reference but targets the
 * home address.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.myaccount.AddressDetails
import com.evrevia.olelo.onboarding.address.InputAddressScreenViewModel
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

// Wrapper for calling `InputAddressScreenViewModel.onSaveHomeAddressTapped()`
internal class OnboardingSaveHomeAddressReference(viewModel: Any) :
    FunctionReferenceImpl(
        1, // paramCount
        viewModel,
        InputAddressScreenViewModel::class.java,
        "onSaveHomeAddressTapped",
        "onSaveHomeAddressTapped(Lcom/evrevia/olelo/myaccount/AddressDetails;)V",
        0),
    Function1<AddressDetails, Unit> {
    /**
     * The receiver is cast on every call, so it must be an InputAddressScreenViewModel even though
     * the constructor accepts Any.
     */
    override fun invoke(addressDetails: AddressDetails) {
        (receiver as InputAddressScreenViewModel).onSaveHomeAddressTapped(addressDetails)
    }
}
