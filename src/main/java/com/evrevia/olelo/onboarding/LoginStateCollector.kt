/*
 * Bridges a flow of login events to analytics and a caller-supplied callback: the flow calls emit
 * once per event, and emit hands it straight to handleLoginState.
 */
package com.evrevia.olelo.onboarding

import androidx.core.os.bundleOf
import com.evrevia.olelo.onboarding.login.LoginEvent
import common.Analytics
import common.OnboardingDestination
import common.StateValue
import kotlinx.coroutines.flow.FlowCollector

/**
 * Receives [LoginEvent]s. `LoginSuccess` logs the login with its destination,
 * updates the analytics user and calls [onLoggedIn].
 */
internal class LoginStateCollector(
    private val analytics: Analytics,
    private val onLoggedIn: () -> Unit,
    private val destination: StateValue<OnboardingDestination>,
) : FlowCollector<LoginEvent> {
    /**
     * Nothing here suspends, so each event is fully handled before collection moves to the next
     * one.
     */
    override suspend fun emit(value: LoginEvent) = handleLoginState(value)

    private fun handleLoginState(value: LoginEvent) {
        // Only LoginSuccess is matched; any other LoginEvent passes through with no effect.
        when (value) {
            is LoginEvent.LoginSuccess -> {
                // This call goes through the Analytics type itself rather than the injected
                // instance, and the destination is read when the success event arrives.
                Analytics.logEvent(
                    "login",
                    bundleOf(
                        "destination" to destination.peekLoginState().analyticsName(),
                    ),
                )
                // User properties are updated before onLoggedIn runs.
                analytics.updateUserProperties("post login")
                onLoggedIn()
            }
        }
    }
}
