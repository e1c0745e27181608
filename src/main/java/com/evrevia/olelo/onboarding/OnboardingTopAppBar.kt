/*
 * Draws the onboarding header: an optional logo, a cancel label or close icon, and a segmented
 * progress bar, with a divider above the screen content that callers pass in. OnboardingTopAppBar
 * unpacks OnboardingUiState into OnboardingTopAppBarContent, which holds the only local state: a
 * flag that shows a cancel-confirmation dialog. Every tap on the navigation control, and each
 * dialog button, logs an event through the tracker from LocalExtraTokens. It uses funnel logging
 * when signupAnalytics.paywallId is non-null and plain logging otherwise. Leaving the flow always
 * ends in navState.onClick, either directly or after the dialog's cancel-signup button.
 */
package com.evrevia.olelo.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics as LocalExtraTokens
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.SignupView

import common.AppButtonDefaults
import androidx.compose.material3.TextButton as AppTextButton
import common.ThemeAccess

/**
 * Draws one equally weighted segment per step, each filled when its 1-based index is at most
 * progress. For example, max 4 and progress 2 give a 128dp row with segments 1 and 2 in primary
 * and 3 and 4 in surfaceVariant. A progress of 0 or below leaves every segment unfilled, one above
 * max fills them all, and a max of 0 gives an empty, zero-width row.
 */
@Composable
fun OnboardingProgressBar(modifier: Modifier, max: Int, progress: Int) {
    // The total width is 32dp times max, so each segment gets about 32dp. Within that, padding is
    // applied before background, so the 4dp end gap stays uncoloured and separates the segments.
    Row(
        modifier = modifier
            .width(32.dp * max)
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        (1..max).forEach { index ->
            Spacer(
                modifier = Modifier
                    .height(4.dp)
                    .weight(1f)
                    .padding(end = 4.dp)
                    .background(
                        if (index <= progress) ThemeAccess.colors.primary else ThemeAccess.colors.surfaceVariant,
                        ThemeAccess.shapes.small
                    )
            )
        }
    }
}

/**
 * Only passes uiState's fields through to OnboardingTopAppBarContent and keeps no state of its
 * own.
 */
@Composable
fun OnboardingTopAppBar(
    modifier: Modifier = Modifier,
    uiState: OnboardingUiState,
    content: @Composable () -> Unit
) {
    OnboardingTopAppBarContent(
        modifier = modifier,
        logo = uiState.logo,
        navState = uiState.navState,
        progress = uiState.progress,
        signupAnalytics = uiState.signupAnalytics,
        content = content
    )
}

/**
 * Builds the header row, the divider and the content column, and owns the cancel-confirmation
 * dialog that the Label navigation button can open.
 */
@Composable
fun OnboardingTopAppBarContent(
    modifier: Modifier = Modifier,
    logo: Boolean = true,
    navState: NavState? = null,
    progress: Progress? = null,
    signupAnalytics: SignupAnalytics,
    content: @Composable () -> Unit
) {
    val analyticsTracker = LocalExtraTokens.current
    // Kept with remember rather than rememberSaveable, so an open dialog is closed again after a
    // configuration change.
    var showCancelDialog by remember { mutableStateOf(false) }

    if (showCancelDialog) {
        // The effect only enters composition while the dialog is shown, so the screen view is
        // logged once each time the dialog appears. It is not logged again on recomposition, but
        // it is logged again if the dialog is reopened later.
        LaunchedEffect(Unit) {
            if (signupAnalytics.paywallId != null) {
                analyticsTracker.logFunnelScreenView(
                    SignupView.POPUP_CANCEL_SIGNUP.value,
                    AnalyticsFunnelStep.SIGNUP.value,
                    signupAnalytics.paywallId,
                    signupAnalytics.screenView,
                    signupAnalytics.pageType,
                    signupAnalytics.analyticsSubscription
                )
            } else {
                analyticsTracker.logScreenView(
                    SignupView.POPUP_CANCEL_SIGNUP.value,
                    signupAnalytics.pageType,
                    signupAnalytics.analyticsSubscription
                )
            }
        }
        // Confirm ("continue signup") only hides the dialog and keeps the user in the flow.
        // Dismiss ("cancel signup") hides it and then leaves through navState. Clicks outside the
        // dialog are ignored, so one of the two buttons must be chosen.
        AppDialog(
            title = stringResource(R.string.cancel_signup_q),
            text = stringResource(R.string.all_the_information_will_be_lost),
            dismissButtonColors = AppButtonDefaults.dialogButtonColors(),
            confirmButtonTextRes = R.string.continue_signup,
            onConfirm = {
                if (signupAnalytics.paywallId != null) {
                    // The paywallId check picks the same logging path as the screen-view effect
                    // above, so both events for this dialog land in the same stream.
                    analyticsTracker.logFunnelClick(
                        SignupView.POPUP_CANCEL_SIGNUP.value,
                        "continue signup",
                        AnalyticsFunnelStep.SIGNUP.value,
                        signupAnalytics.paywallId,
                        signupAnalytics.screenView,
                        parentScreen = signupAnalytics.analyticsSubscription,
                        parentScreenType = signupAnalytics.pageType
                    )

                } else {
                    analyticsTracker.logClick(
                        SignupView.POPUP_CANCEL_SIGNUP.value,
                        buttonName = "continue signup",
                        parentScreen = signupAnalytics.analyticsSubscription,
                        parentScreenType = signupAnalytics.pageType
                    )
                }
                showCancelDialog = false
            },
            dismissButtonTextRes = R.string.cancel_signup,
            onDismiss = {
                if (signupAnalytics.paywallId != null) {
                    analyticsTracker.logFunnelClick(
                        SignupView.POPUP_CANCEL_SIGNUP.value,
                        "cancel signup",
                        AnalyticsFunnelStep.SIGNUP.value,
                        signupAnalytics.paywallId,
                        signupAnalytics.screenView,
                        parentScreen = signupAnalytics.analyticsSubscription,
                        parentScreenType = signupAnalytics.pageType
                    )
                } else {
                    analyticsTracker.logClick(
                        SignupView.POPUP_CANCEL_SIGNUP.value,
                        buttonName = "cancel signup",
                        parentScreen = signupAnalytics.analyticsSubscription,
                        parentScreenType = signupAnalytics.pageType
                    )
                }
                showCancelDialog = false
                navState?.onClick?.invoke()
            },
        )
    }

    Column(
        modifier
            .fillMaxSize()
            .background(ThemeAccess.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When logo is false, no placeholder is drawn, so SpaceBetween spreads the remaining
            // children across the row.
            if (logo)
                Image(
                    painter = painterResource(R.drawable.logo_color_primary),
                    contentDescription = "caption call",
                    modifier = Modifier.padding(horizontal = 20.dp)
                )

            // navigation button
            if (navState?.icon is NavIcon.Label) {
                AppTextButton(
                    onClick = {
                        if (signupAnalytics.paywallId != null) {
                            analyticsTracker.logFunnelClick(
                                signupAnalytics.analyticsSubscription,
                                "cancel",
                                AnalyticsFunnelStep.SIGNUP.value,
                                signupAnalytics.paywallId,
                                signupAnalytics.screenView,
                                signupAnalytics.pageType
                            )
                        } else {
                            analyticsTracker.logClick(
                                signupAnalytics.analyticsSubscription,
                                signupAnalytics.pageType,
                                "cancel"
                            )
                        }
                        // ask for confirmation before leaving when required
                        if (navState.showDialog) {
                            showCancelDialog = true
                        } else {
                            navState.onClick.invoke()
                        }
                    },
                    modifier = Modifier.padding(horizontal = 8.dp)
                ) {
                    Text(text = stringResource(R.string.cancel))
                }
            } else if (navState?.icon is NavIcon.Drawable) {
                // Unlike the Label button, this icon button never consults showDialog and always
                // navigates immediately after logging "x".
                IconButton(
                    onClick = {
                        if (signupAnalytics.paywallId != null) {
                            analyticsTracker.logFunnelClick(
                                signupAnalytics.analyticsSubscription,
                                "x",
                                AnalyticsFunnelStep.SIGNUP.value,
                                signupAnalytics.paywallId,
                                signupAnalytics.screenView,
                                signupAnalytics.pageType
                            )
                        } else {
                            analyticsTracker.logClick(
                                signupAnalytics.analyticsSubscription,
                                signupAnalytics.pageType,
                                "x"
                            )
                        }
                        navState.onClick.invoke()
                    },
                    modifier = Modifier.padding(horizontal = 8.dp)
                ) {
                    Icon(
                        painterResource((navState.icon as NavIcon.Drawable).resId),
                        contentDescription = "",
                        tint = ThemeAccess.colors.onSurface
                    )
                }
            }

            // progress bar
            progress?.let {
                OnboardingProgressBar(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    max = it.max,
                    progress = it.progress
                )
            }
        }
        // The divider appears only when the row shows a logo or a navigation button. A row that
        // holds only a progress bar gets no divider.
        if (logo || navState != null) {
            Divider()
        }

        // Content
        content()
    }
}
