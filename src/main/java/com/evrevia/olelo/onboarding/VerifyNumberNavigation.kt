/*
 * Builds a "verify_code/<first>/<second>" route from the phone number state, where the first
 * segment is c() run through Uri.encode and the second is b() inserted as is, then navigates with
 * the shared options.
 */
package com.evrevia.olelo.onboarding

import android.net.Uri
import o.qc7
import o.su6
import o.tx6
import o.uw6
import o.ux6
import o.wh9

/**
 * readPhoneNumber is called once per segment, so the two path parts come from separate reads of
 * phoneNumberState.
 */
class VerifyNumberNavigation(
    private val navController: uw6,
    private val phoneNumberState: wh9<qc7>
) {
    // Navigates with both option flags set; null, 4, null leaves the remaining argument at its default.
    operator fun invoke() = su6.L(
        navController,
        "verify_code/${Uri.encode(readPhoneNumber(phoneNumberState).c())}/${readPhoneNumber(phoneNumberState).b()}",
        ux6.a { options: tx6 ->
            options.h(true)
            options.k(true)
        },
        null,
        4,
        null
    )
}
