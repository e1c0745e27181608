/*
 * Feeds every event from the login view model's events() flow to a new LoginStateCollector; the
 * call suspends until the flow completes or the caller is cancelled.
 */
package com.evrevia.olelo.onboarding

import com.evrevia.olelo.onboarding.login.LoginScreenViewModel
import common.Analytics
import common.OnboardingDestination
import common.StateValue

internal suspend fun LoginScreenViewModel.collectLoginState(
    analytics: Analytics,
    onLoggedIn: () -> Unit,
    destination: StateValue<OnboardingDestination>,
) {
    events().collect(LoginStateCollector(analytics, onLoggedIn, destination))
}
