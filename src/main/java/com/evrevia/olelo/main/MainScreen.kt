/*
 * Hosts the app's main shell: it collects MainScreenViewModel's UI state and draws at most one
 * modal dialog, chosen by a fixed priority, above an AppDrawer. The drawer wraps the caller's
 * screen content with a drawer, an optional bottom bar and a status banner. User actions either go
 * back to the view model or out through the navigation and agreement callbacks the caller passes
 * in. Two pieces of local saveable state drive the call-rating follow-ups: a thumbs-up toast and a
 * don't-show-again notice. The screen also forwards the host lifecycle's start and stop events and
 * its focus flag to the view model.
 */
package com.evrevia.olelo.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.evrevia.olelo.R
import com.evrevia.olelo.appstatus.checks.AppStatusCheck as AppEvent
import com.evrevia.olelo.callhistory.details.RateCallDialog
import com.evrevia.olelo.callhistory.details.ThumbsUpConfirmation
import com.evrevia.olelo.compose.views.AppButtonType
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.info.InformationalDialogButton
import com.evrevia.olelo.info.InformationalMessage
import com.evrevia.olelo.info.AgreementMessageDialog
import com.evrevia.olelo.onboarding.agreements.data.AgreementType

/**
 * Only the dialog flags and the mapped drawer and bottom-bar lists are held locally; everything
 * else is read fresh from uiState on each recomposition, so the view model decides what the screen
 * shows. lifecycleOwner defaults to the composition's owner.
 */
@Composable
fun MainScreen(
    modifier: Modifier,
    viewModel: MainScreenViewModel,
    isFocused: Boolean,
    onDrawerItemSelected: (drawerItemId: Int) -> Unit,
    onBottomItemSelected: (bottomItemId: Int) -> Unit,
    onGoToCallerIdScreen: () -> Unit,
    onGoToCallForwardingScreen: () -> Unit,
    onCallRatingCallback: (callId: String, likeAsValue: Int, showDontShowAgain: Boolean) -> Unit,
    onNavigationItemTap: (AppScreenContextActionsState.NavigationAction) -> Unit,
    onConfirmAgreement: (type: AgreementType) -> Unit,
    onDeclineAgreement: (type: AgreementType) -> Unit,
    onInfoMessageButtonTapped: (linkUrl: String?, buttonText: String?, subText: String?, type: String) -> Unit,
    onCloseAppTapped: () -> Unit,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    content: @Composable (paddingValues: PaddingValues) -> Unit,
) {
    // Wrapping each callback in rememberUpdatedState lets long-lived lambdas, such as the
    // lifecycle observer keyed only on lifecycleOwner, call the current view model's methods
    // without restarting the effect when a new viewModel or onCallRatingCallback is passed in.
    val onStart by rememberUpdatedState(newValue = viewModel::onStart)
    val onStop by rememberUpdatedState(newValue = viewModel::onStop)
    val onFocusChanged by rememberUpdatedState(newValue = viewModel::onFocusChanged)
    val onCallerIdPromptDismissed by rememberUpdatedState(newValue = viewModel::onCallerIdPromptDismissed)
    val onCallForwardingPromptDismissed by rememberUpdatedState(newValue = viewModel::onCallForwardingPromptDismissed)
    val onCallRatingCallbackState by rememberUpdatedState(newValue = onCallRatingCallback)
    val onCallRatingDismissed by rememberUpdatedState(newValue = viewModel::onCallRatingDismissed)
    val onAppStatusEventTapped by rememberUpdatedState(newValue = viewModel::onAppStatusEventTapped)
    val onAppEventAcknowledged by rememberUpdatedState(newValue = viewModel::onAppEventExplainerAcknowledged)

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the source list, so the mapping reruns only when the view model emits a drawerItems
    // list that is not equal to the previous one; equal lists reuse the earlier result.
    val drawerItems = remember(uiState.drawerItems) {
        mutableStateOf(
            uiState.drawerItems.map { drawerItemModel ->
                drawerItemModel.toDrawerItemModel()
            }
        )
    }
    // Same keyed mapping as drawerItems, applied to the bottom bar.
    val bottomItems = remember(uiState.bottomItems) {
        mutableStateOf(
            uiState.bottomItems.map { bottomBarItemModel ->
                bottomBarItemModel.toBottomBarItem()
            }
        )
    }
    val callRatingCallId = uiState.callRatingCallId
    // Saved across configuration changes, so a running thumbs-up toast or a pending heads-up
    // survives activity recreation.
    val thumbsUpVisible = rememberSaveable { mutableStateOf(false) }
    val dontShowAgainVisible = rememberSaveable { mutableStateOf(false) }

    // Copied into locals so the when branches below can smart-cast them to non-null.
    val remediation = uiState.remediation
    val infoMessage = uiState.infoMessage

    // Recomputed only when uiState.appEvent changes; nothing here writes this flag, so the
    // explainer closes only once the view model emits a different appEvent.
    val appEventPending = remember(uiState.appEvent) { mutableStateOf(shouldShowExplainer(uiState.appEvent)) }

    // Event explainer
    if (appEventPending.value) {
        // Highest priority: while the explainer is pending, no other dialog is shown. The cast
        // expects uiState.appEvent to be non-null whenever appEventPending is true.
        AppEventInfoDialog(
            event = uiState.appEvent as AppEvent,
            surface = "status bar",
            onTap = {
                uiState.appEvent?.let { onAppStatusEventTapped(it) }
            },
            onAcknowledge = { onAppEventAcknowledged() },
        )
    } else if (!uiState.hasCallerIdPrompt) {
        // priority cascade: remediation > infoMessage > call-rating prompt > call forwarding prompt
        when {
            // Agreement remediation: accept confirms the agreement, while the second button and
            // dismissal both either defer the agreement when canRemindLater is true or close the
            // app, so every way out of this dialog ends in one of three callbacks.
            remediation != null -> {
                AgreementMessageDialog(
                    title = remediation.title,
                    message = remediation.message,
                    subtitle = remediation.link,
                    buttons = listOf(
                        {
                            InformationalDialogButton(
                                appButtonType = AppButtonType.DEFAULT,
                                title = stringResource(id = R.string.user_accept),
                                onButtonTapped = {
                                    onConfirmAgreement(remediation.agreementType)
                                },
                                analyticsId = remediation.agreementType.analyticsName,
                                analyticsScreen = "agreement remediation",
                            )
                        },
                        {
                            // Style, label and action switch together on canRemindLater: true
                            // gives a neutral remind-me-later button that calls
                            // onDeclineAgreement, false gives a destructive close-app button that
                            // calls onCloseAppTapped.
                            InformationalDialogButton(
                                appButtonType = if (remediation.canRemindLater) AppButtonType.NEUTRAL else AppButtonType.DESTRUCTIVE,
                                title = stringResource(
                                    id = if (remediation.canRemindLater) {
                                        R.string.btn_remind_me_later
                                    } else {
                                        R.string.close_app
                                    }
                                ),
                                onButtonTapped = {
                                    if (remediation.canRemindLater) {
                                        onDeclineAgreement(remediation.agreementType)
                                    } else {
                                        onCloseAppTapped()
                                    }
                                },
                                analyticsId = remediation.agreementType.analyticsName,
                                analyticsScreen = "agreement remediation",
                            )
                        }
                    ),
                    messageStyle = MaterialTheme.typography.bodyMedium,
                    analyticsScreen = "agreement remediation",
                    analyticsId = remediation.agreementType.analyticsName,
                    topPadding = 0.dp,
                    onDismissRequested = {
                        if (remediation.canRemindLater) {
                            // Mirrors the second button, so dismissing behaves like declining or
                            // closing.
                            onDeclineAgreement(remediation.agreementType)
                        } else {
                            onCloseAppTapped()
                        }
                    }
                )
            }

            // Shown only when the message has a url; a message without one falls through to the
            // call-forwarding and call-rating branches. The caller's four-argument callback is
            // passed straight through.
            infoMessage?.url != null -> {
                InformationalMessage(
                    url = infoMessage.url,
                    messageId = infoMessage.id.orEmpty(),
                    onInfoMessageButtonTapped = onInfoMessageButtonTapped,
                    analyticsScreen = "informational message",
                )
            }

            // The call-forwarding prompt outranks call rating: the rating dialog and its heads-up
            // are considered only once isCallForwardingPromptNeeded is false.
            !uiState.isCallForwardingPromptNeeded -> {
                // A thumbs-up reports the rating through the caller's callback and starts the
                // toast overlay drawn inside the drawer content below; the dialog stays composed
                // as long as callRatingCallId is non-null.
                if (callRatingCallId != null) {
                    // Start the call rating prompt
                    RateCallDialog(
                        callId = callRatingCallId,
                        rating = 3,
                        true,
                        onRatingConfirmed = { likeAsValue, showDontShowAgain ->
                            onCallRatingCallbackState(callRatingCallId, likeAsValue, showDontShowAgain)
                            thumbsUpVisible.value = true
                        },
                        onDismiss = { showDontShowAgain ->
                            if (showDontShowAgain) {
                                // The heads-up appears only after callRatingCallId becomes null,
                                // because its branch is reached only when no rating is pending;
                                // the flag is set before the view model is notified.
                                dontShowAgainVisible.value = true
                            }
                            onCallRatingDismissed(callRatingCallId, showDontShowAgain)
                        }
                    )
                } else if (dontShowAgainVisible.value) {
                    // Don't show again heads-up
                    AppDialog(
                        onDismiss = {
                            dontShowAgainVisible.value = false
                        },
                        titleRes = R.string.call_rating_dont_show_again_title,
                        textRes = R.string.call_rating_dont_show_again_message,
                        confirmButtonTextRes = R.string.got_it,
                        onConfirm = {
                            dontShowAgainVisible.value = false
                        }
                    )
                }
            }

            else -> {
                // Call forwarding prompt
                AppDialog(
                    titleRes = R.string.call_forwarding_title,
                    textRes = R.string.call_forwarding_message,
                    confirmButtonTextRes = R.string.btn_tell_me_more,
                    dismissButtonTextRes = R.string.btn_not_now,
                    onConfirm = {
                        onCallForwardingPromptDismissed()
                        onGoToCallForwardingScreen()
                    },
                    onDismiss = onCallForwardingPromptDismissed,
                )
            }
        }
    } else {
        // Caller ID prompt
        AppDialog(
            titleRes = R.string.caller_id_title,
            textRes = R.string.caller_id_message,
            confirmButtonTextRes = R.string.btn_tell_me_more,
            dismissButtonTextRes = R.string.btn_not_now,
            onConfirm = {
                onCallerIdPromptDismissed()
                onGoToCallerIdScreen()
            },
            onDismiss = onCallerIdPromptDismissed,
        )
    }

    // Resolve drawer navigation visibility
    val hideStatusBanner = uiState.systemEvent is AppEvent.SystemEvent.AudioRouteChangedEvent
    // True for four screen states; this value alone gates the status banner below, while the bar
    // itself uses a wider rule.
    val showBottomNavigation = uiState.screenState is ScreenState.ScreenContextActions ||
                               uiState.screenState is ScreenState.TopBar ||
                               uiState.screenState is ScreenState.Empty ||
                               uiState.screenState is ScreenState.Error
    val isOverviewScreen = uiState.screenState is ScreenState.Overview
    val tutorialAnchorPositionState = viewModel.getTutorialAnchorPositionState()
    val appNavController = rememberAppNavController(
        tutorialAnchorPositionState = tutorialAnchorPositionState,
    )

    // The bottom bar shows if any of three holds: the bar is enabled and no audio-route-change
    // event is active, the screen state is one of the four listed above, or the screen is the
    // overview. For example, an audio-route event on an Overview screen still shows the bar.
    AppDrawer(
        modifier = modifier,
        navController = appNavController,
        userName = uiState.userName,
        phoneNumber = uiState.userPhone,
        healthUiState = uiState.healthState,
        drawerData = drawerItems.value,
        isDrawerNavigationEnabled = uiState.isDrawerEnabled,
        showChatDot = uiState.hasNotifications,
        collapsed = uiState.isCollapsed,
        onDrawerItemTapped = onDrawerItemSelected,
        bottomBarData = bottomItems.value,
        onBottomBarItemTapped = onBottomItemSelected,
        onBottomBarNavigationItemTap = { navTab -> onNavigationItemTap(navTab) },
        showBottomNavigation = (!hideStatusBanner && uiState.isBottomBarEnabled) ||
            showBottomNavigation || isOverviewScreen,
        screenState = uiState.screenState,
        title = uiState.title,
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart,
            ) {
                // The Box already applies the drawer's padding, so the banner sits at the top and
                // the content is given zero padding.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top
                ) {
                    // show the status banner
                    if (showBottomNavigation) {
                        // The banner appears only when a system event exists and the screen state
                        // is one of the four listed; tapping its dismiss action reports that event
                        // to the view model.
                        uiState.systemEvent?.let { s ->
                            AppInfoBanner(
                                systemEvent = s,
                                onCallerIdDismissCallback = {
                                    onAppStatusEventTapped(s)
                                }
                            )
                        }
                    }

                    // show the screen content
                    content(PaddingValues(0.dp))
                }

                // Display ThumbsUp confirmation
                if (thumbsUpVisible.value) {
                    // Overlaid at the bottom and lifted by the drawer's bottom padding so it
                    // clears the bottom bar; finishing the animation resets the flag, so it plays
                    // once per thumbs-up.
                    ThumbsUpConfirmation(
                        modifier = Modifier
                            .padding(bottom = paddingValues.calculateBottomPadding())
                            .align(Alignment.BottomCenter),
                        onDismissed = {
                            thumbsUpVisible.value = false
                        },
                        messageId = R.string.rating_saved,
                    )
                }
            }
        },
    )

    DisposableEffect(lifecycleOwner) {
        // Only ON_START and ON_STOP are forwarded; all other lifecycle events are ignored.
        val lifecycleEventObserver = LifecycleEventObserver { _, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_START) {
                onStart()
            } else if (event == Lifecycle.Event.ON_STOP) {
                onStop()
            }
        }

        // A lifecycle replays events up to its current state to a newly added observer, so onStart
        // runs at once if the owner is already started.
        lifecycleOwner.lifecycle.addObserver(lifecycleEventObserver)
        // Returned as the effect result, so the observer is removed when MainScreen leaves
        // composition or when lifecycleOwner changes and the effect restarts.
        LifecycleObserverDisposable(lifecycleOwner, lifecycleEventObserver)
    }

    // Runs on first composition and again each time isFocused changes, passing the new value to
    // the view model.
    LaunchedEffect(key1 = isFocused) {
        onFocusChanged(isFocused)
    }
}
