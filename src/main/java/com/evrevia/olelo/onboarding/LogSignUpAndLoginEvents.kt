/*
 * Logs a sign_up event and then a login event through Analytics' logEvent.
 */
package com.evrevia.olelo.onboarding

import common.Analytics

internal fun logSignUpAndLoginEvents() {
    Analytics.logEvent("sign_up")
    Analytics.logEvent("login")
}
