/*
 * Navigates the held uw6 controller to the fixed "input_address" route through su6.L, building the
 * options with ux6.a; every invoke makes a new navigation call.
 */
package com.evrevia.olelo.onboarding

import o.su6
import o.tx6
import o.uw6
import o.ux6

class AddressInputNavigation(private val navController: uw6) {
    // Navigates with both option flags set; null, 4, null leaves the remaining argument at its default.
    operator fun invoke() = su6.L(
        navController,
        "input_address",
        ux6.a { options: tx6 ->
            options.h(true)
            options.k(true)
        },
        null,
        4,
        null
    )
}
