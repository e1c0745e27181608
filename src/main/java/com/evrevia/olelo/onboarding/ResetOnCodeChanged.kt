/*
 * Adapts ResetPasswordScreenViewModel.onCodeChanged to a (List<Char>) -> Unit value; invoke and
 * the named method pass the list straight through.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel

class ResetOnCodeChanged(
    private val receiver: ResetPasswordScreenViewModel,
) : (List<Char>) -> Unit {
    override fun invoke(p0: List<Char>) { onCodeChanged(p0) }
    fun onCodeChanged(p0: List<Char>) {
        receiver.onCodeChanged(p0)
    }
}
