/*
 * Wraps OnboardingViewModel.onStop as a no-argument function object; each invocation forwards
 * once.
 */
package com.evrevia.olelo.onboarding

import common.WelcomeScreenViewModel as OnboardingViewModel

class OnboardingOnStop(
    private val receiver: OnboardingViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.onStop()
    }
}
