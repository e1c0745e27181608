/*
 * Navigates to the route routeFor gives for "verify_code" and adds no path segments of its own,
 * unlike VerifyNumberNavigation, which builds its route itself.
 */
package com.evrevia.olelo.onboarding

import o.su6
import o.tx6
import o.uw6
import o.ux6

class VerifyCodeNavigation(private val navController: uw6) {
    // Navigates with both option flags set; null, 4, null leaves the remaining argument at its default.
    operator fun invoke() = su6.L(
        navController,
        routeFor("verify_code"),
        ux6.a { options: tx6 ->
            options.h(true)
            options.k(true)
        },
        null,
        4,
        null
    )
}
