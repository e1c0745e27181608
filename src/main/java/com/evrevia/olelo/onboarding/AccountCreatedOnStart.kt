/*
 * Exposes AccountCreatedScreenViewModel.onStart as a () -> Unit value, so anything expecting a
 * plain function can trigger it.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.accountcreated.AccountCreatedScreenViewModel

class AccountCreatedOnStart(
    private val receiver: AccountCreatedScreenViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.onStart()
    }
}
