/*
 * Wraps ResetPasswordScreenViewModel.onEditRecipientTapped as a () -> Unit value; every invocation
 * calls it exactly once.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel

class ResetOnEditRecipientTapped(
    private val receiver: ResetPasswordScreenViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.onEditRecipientTapped()
    }
}
