/*
 * Binds an InputAddressScreenViewModel as the receiver and exposes its onEditAddressTapped method
 * as a one-argument function taking a UserAddressType, so it can be handed over wherever a plain
 * callback is expected.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.myaccount.UserAddressType
import com.evrevia.olelo.onboarding.address.InputAddressScreenViewModel
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

// Wrapper for calling `InputAddressScreenViewModel.onEditAddressTapped()`
internal class OnboardingEditAddressTappedReference(viewModel: Any) :
    FunctionReferenceImpl(
        1, // paramCount
        viewModel,
        InputAddressScreenViewModel::class.java,
        "onEditAddressTapped",
        "onEditAddressTapped(Lcom/evrevia/olelo/myaccount/UserAddressType;)V",
        0),
    Function1<UserAddressType, Unit> {
    /**
     * The constructor accepts Any, so this cast throws unless the receiver is an
     * InputAddressScreenViewModel.
     */
    override fun invoke(addressType: UserAddressType) {
        (receiver as InputAddressScreenViewModel).onEditAddressTapped(addressType)
    }
}
