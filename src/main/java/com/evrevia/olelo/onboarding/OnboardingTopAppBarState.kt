/*
 * What the onboarding header shows: the logo, the navigation control (a "cancel" label, which may
 * first ask to confirm leaving sign-up, or an icon), the sign-up progress and the names its
 * analytics events carry.
 */
package com.evrevia.olelo.onboarding

import androidx.annotation.DrawableRes
import com.evrevia.olelo.R

/** progress defaults to the sign-up step of [signupAnalytics], out of the [SIGNUP_STEPS] input steps. */
class OnboardingUiState(
    val logo: Boolean,
    val signupAnalytics: SignupAnalytics,
    val navState: NavState? = null,
    progress: Progress? = null,
) {
    val progress: Progress? = progress ?: signupAnalytics.paywallId?.let { Progress(SIGNUP_STEPS, it) }

    companion object {
        const val SIGNUP_STEPS = 6
    }
}

class NavState(
    val icon: NavIcon = NavIcon.Label,
    val showDialog: Boolean = true,
    val onClick: () -> Unit,
)

sealed class NavIcon {
    object Label : NavIcon()

    open class Drawable(@DrawableRes val resId: Int) : NavIcon()

    class Back : Drawable(R.drawable.arrow_back)
}

class Progress(val max: Int, val progress: Int)

/**
 * The screen's analytics names: paywallId is its step in the sign-up funnel (null outside it),
 * analyticsSubscription the screen's name and pageType its part of the screen.
 */
class SignupAnalytics(step: Int? = null, screenName: String, category: String? = null) {
    val paywallId: Int? = step
    val screenView: String? = null
    val pageType: String? = category
    val analyticsSubscription: String = screenName
}
