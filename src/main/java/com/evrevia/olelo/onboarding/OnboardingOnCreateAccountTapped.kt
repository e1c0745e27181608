/*
 * Adapts OnboardingViewModel's create-account handler into a no-argument function value that
 * forwards each invocation unchanged.
 */
package com.evrevia.olelo.onboarding

import common.WelcomeScreenViewModel as OnboardingViewModel

class OnboardingOnCreateAccountTapped(
    private val receiver: OnboardingViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.onCreateAccountTapped()
    }
}
