/*
 * Reports the home address area-code popup to analytics as a signup funnel view and records
 * whether an area code was already chosen.
 */
package com.evrevia.olelo.onboarding.address

import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.SignupView
import common.Analytics

internal suspend fun trackHomeAddressPopup(
    currentAreaCode: String?,
    analytics: Analytics,
) {
    // A null or empty currentAreaCode is reported as a first choice. Otherwise the code itself is
    // also sent as the second elements type.
    analytics.registerChangeView(
        view = SignupView.POPUP_AREA_CODE.value,
        funnelStep = AnalyticsFunnelStep.SIGNUP.value,
        elementsCount = 5,
        reason = if (currentAreaCode.isNullOrEmpty()) {
            "first area code"
        } else {
            "preselected area code"
        },
        elementTitle = SignupView.ENTER_ADDRESS.value,
        elementsType = "home",
        elementsType2 = currentAreaCode,
    )
}
