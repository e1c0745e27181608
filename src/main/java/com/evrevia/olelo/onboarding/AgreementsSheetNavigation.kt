/*
 * Navigates the held uw6 controller to whatever route routeFor gives for "agreements", with the
 * same option block and trailing arguments as the other navigation classes here.
 */
package com.evrevia.olelo.onboarding

import o.su6
import o.tx6
import o.uw6
import o.ux6

class AgreementsSheetNavigation(private val navController: uw6) {
    // Navigates with both option flags set; null, 4, null leaves the remaining argument at its default.
    operator fun invoke() = su6.L(
        navController,
        routeFor("agreements"),
        ux6.a { options: tx6 ->
            options.h(true)
            options.k(true)
        },
        null,
        4,
        null
    )
}
