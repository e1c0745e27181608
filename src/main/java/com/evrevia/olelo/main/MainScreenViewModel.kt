/*
 * State of the main screen around the screen in front: the top bar that screen publishes through
 * ScreenSharedState, the drawer and bottom bar, the app status, and the dialogs MainScreen shows
 * one at a time. On each start it looks again for what a dialog may have to ask: the caller-ID
 * prompt, an agreement to accept again, an informational message from remote configuration, the
 * rating of a call that has just ended and the call-forwarding prompt. Each prompt the user
 * dismisses is remembered, so it does not come back. Top-bar taps go to the screen in front.
 */
package com.evrevia.olelo.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.TutorialAnchorPositionState
import app.core.AuthData
import app.core.FeatureFlags
import app.core.Logger
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.appstatus.checks.AppHealthState
import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import com.evrevia.olelo.callerid.CallerIdService
import com.evrevia.olelo.callhistory.CallLogsService
import com.evrevia.olelo.featureflag.model.InfoMessageDto
import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction
import com.evrevia.olelo.onboarding.agreements.data.AgreementRemediationService
import com.evrevia.olelo.onboarding.agreements.data.AgreementType
import com.evrevia.olelo.onboarding.agreements.data.PendingAgreement
import com.google.gson.Gson
import common.AppPreferences
import common.AppStatusCenter
import common.AppStatusEventListener
import common.CallForwardingService
import common.InAppBadgeHolder
import common.ScreenSharedState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import o.AppNavigator
import org.linphone.settings.OleloPreferences

/** An agreement the user has to accept again, as the remediation dialog shows it. */
data class RemediationUiState(
    val title: String,
    val message: String,
    val link: String?,
    val agreementType: AgreementType,
    val canRemindLater: Boolean,
)

/**
 * screenState, title, isDrawerEnabled, isBottomBarEnabled and bottomItems are replaced by
 * uiState's combine on every emission. The values kept in local for those fields only show until
 * the combine first emits. All other fields come straight from local.
 */
data class MainScreenUiState(
    val screenState: ScreenState = ScreenState.Empty,
    val title: String? = null,
    val userName: String = "",
    val userPhone: String = "",
    val drawerItems: List<AppDrawerItem> = AppDrawerItem.entries,
    val bottomItems: List<BottomBarItemModel> = emptyList(),
    val isDrawerEnabled: Boolean = true,
    val isBottomBarEnabled: Boolean = true,
    val isCollapsed: Boolean = false,
    val healthState: AppHealthState? = null,
    val hasNotifications: Boolean = false,
    val systemEvent: AppStatusCheck? = null,
    val appEvent: AppStatusCheck? = null,
    val hasCallerIdPrompt: Boolean = false,
    val remediation: RemediationUiState? = null,
    val infoMessage: InfoMessageDto? = null,
    val callRatingCallId: String? = null,
    val isCallForwardingPromptNeeded: Boolean = false,
)

/**
 * onStart registers this instance with the status center and onStop unregisters it, so the two
 * calls must come in pairs. A prompt the user dismisses is stored in appPrefs under the companion
 * keys, so it survives the view model.
 */
@HiltViewModel
class MainScreenViewModel @Inject internal constructor(
    @ApplicationContext private val context: Context,
    private val screenSharedState: ScreenSharedState,
    private val authData: AuthData,
    private val badgeHolder: InAppBadgeHolder,
    private val preferences: OleloPreferences,
    private val appPrefs: AppPreferences,
    private val tutorialAnchorPositionState: TutorialAnchorPositionState,
    private val appStatusCenter: AppStatusCenter,
    private val agreementRemediationService: AgreementRemediationService,
    private val callLogsService: CallLogsService,
    private val callerIdService: CallerIdService,
    private val callForwardingService: CallForwardingService,
) : ViewModel(), AppStatusEventListener {

    /** What the view model decides; the top bar and the badges are added from the shared flows. */
    private val local = MutableStateFlow(MainScreenUiState(isCollapsed = context.resources.configuration.smallestScreenWidthDp >= 600))

    /** The rating the user dismissed, so it is not asked again while the call stays eligible. */
    private var dismissedRatingCallId: String? = null

    // combine emits only after all four flows have emitted once, and until then uiState holds
    // local.value. selectedBottomItem() is read inside the lambda and is not itself a flow. A new
    // bottom selection therefore shows only when one of the four flows emits again.
    val uiState: StateFlow<MainScreenUiState> =
        combine(local, screenSharedState.screenState, screenSharedState.screenTitle, badgeHolder.counts) { state, screen, title, counts ->
            val selected = preferences.selectedBottomItem()
            // The drawer is enabled only when the start action is MENU. The bottom bar is hidden
            // for every Default kind. For example, CallDetails starts with BACK, so both the
            // drawer and the bottom bar are off.
            state.copy(
                screenState = screen,
                title = title,
                isDrawerEnabled = screen.startAction == NavigationAction.MENU,
                isBottomBarEnabled = screen !is ScreenState.Default,
                bottomItems = AppBottomItem.entries.map { item ->
                    val count = when (item) {
                        // Only voicemail and call history carry badge counts. A count missing from
                        // the map becomes 0 below.
                        AppBottomItem.VOICEMAIL -> counts[AppScreenType.VOICEMAIL]
                        AppBottomItem.CALL_HISTORY -> counts[AppScreenType.CALLS_HISTORY]
                        else -> null
                    }
                    // An item is selected when its id equals the stored selection. If the stored
                    // id matches no item, HOME is marked as selected instead, so exactly one item
                    // is always highlighted.
                    BottomBarItemModel(item, count ?: 0, item.id == selected || (item == AppBottomItem.HOME && AppBottomItem.entries.none { it.id == selected }))
                },
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, local.value)

    fun getTutorialAnchorPositionState(): TutorialAnchorPositionState = tutorialAnchorPositionState

    // Only SystemEvent classes are named as the events this listener asks for.
    override fun getEventClasses(): List<KClass<out AppStatusCheck>> = listOf(AppStatusCheck.SystemEvent::class)

    override fun onAppStatusEvents(events: List<AppStatusCheck>) {
        val systemEvents = events.filterIsInstance<AppStatusCheck.SystemEvent>()
        // hasNotifications is true for any health other than PERFECT.
        val health = AppHealthState.from(systemEvents)
        local.update {
            // The banner shows the first system event. appEvent keeps a pending explainer until it
            // is acknowledged, so a later delivery cannot replace it. For example, given
            // [SupportChat, AudioRouteChanged] with no explainer pending, systemEvent becomes
            // SupportChat and appEvent becomes AudioRouteChanged.
            it.copy(
                healthState = health,
                hasNotifications = health != AppHealthState.PERFECT,
                systemEvent = systemEvents.firstOrNull(),
                appEvent = it.appEvent ?: systemEvents.firstOrNull { event -> shouldShowExplainer(event) },
            )
        }
    }

    fun onStart() {
        Logger.i("[main] onStart")
        appStatusCenter.register(instanceId(), this)
        // The current statuses are applied at once, so the banner and health state need not wait
        // for the next delivery.
        onAppStatusEvents(appStatusCenter.statuses(this))
        // The call-forwarding prompt is needed only while it has not been dismissed and forwarding
        // is off.
        local.update {
            it.copy(
                userName = authData.userName.orEmpty(),
                userPhone = authData.phoneNumber.orEmpty(),
                remediation = agreementRemediationService.getPendingAgreements().firstOrNull()?.toUiState(),
                infoMessage = pendingInfoMessage(),
                isCallForwardingPromptNeeded = !appPrefs.getBoolean(KEY_CALL_FORWARDING_PROMPT_DISMISSED, false, "") &&
                    !callForwardingService.isEnabled(),
            )
        }
        // This coroutine and the rating one below run independently. Each writes through
        // local.update, so neither overwrites the other's field.
        viewModelScope.launch {
            // Once the prompt has been dismissed, the check is skipped and hasCallerIdPrompt keeps
            // its current value.
            if (!appPrefs.getBoolean(KEY_CALLER_ID_PROMPT_DISMISSED, false, "")) {
                // Asked while caller ID is off, or not set up yet (no validated number: 404).
                val active = callerIdService.isActive()
                // Success(false) or a 404 failure raises the prompt. Any other failure, or
                // Success(true), sets it to false.
                val off = (active is ApiResult.Success && !active.data) || (active is ApiResult.Failure && active.errorCode == 404)
                local.update { it.copy(hasCallerIdPrompt = off) }
            }
        }
        viewModelScope.launch {
            if (!appPrefs.getBoolean(KEY_CALL_RATING_DONT_SHOW_AGAIN, false, "")) {
                // dismissedRatingCallId lives only in memory. A new view model may therefore ask
                // again about a call the user dismissed earlier.
                val callId = callLogsService.getLastEligibleCallIdForRating()?.takeIf { it != dismissedRatingCallId }
                if (callId != null) local.update { it.copy(callRatingCallId = callId) }
            }
        }
    }

    fun onStop() {
        Logger.i("[main] onStop")
        // The same instance yields the same id, so this removes what onStart registered.
        appStatusCenter.unregister(instanceId())
    }

    private fun instanceId() = "main-screen-${hashCode()}"

    // Only gaining focus is passed on; losing focus does nothing.
    fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) appStatusCenter.onFocusChanged(this)
    }

    /** Gives a top-bar tap to the screen in front; false when no screen took it. */
    fun onNavigationAction(action: NavigationAction): Boolean = screenSharedState.onNavigationAction(action)

    fun onAppStatusEventTapped(event: AppStatusCheck) {
        Logger.i("[main] onAppStatusEventTapped($event)")
        // Support chat is opened here. Every other event goes back to the status center.
        when (event) {
            is AppStatusCheck.SystemEvent.SupportChat -> navigate("support_chat")
            else -> appStatusCenter.onEventTapped(event)
        }
    }

    fun onAppEventExplainerAcknowledged() {
        // Clearing appEvent lets the next onAppStatusEvents set a new explainer.
        local.update { it.copy(appEvent = null) }
    }

    fun onCallerIdPromptDismissed() {
        // The stored flag makes onStart skip the caller-ID check from now on.
        appPrefs.putBoolean(KEY_CALLER_ID_PROMPT_DISMISSED, true, "")
        local.update { it.copy(hasCallerIdPrompt = false) }
    }

    fun onCallForwardingPromptDismissed() {
        // The stored flag keeps isCallForwardingPromptNeeded false on later starts.
        appPrefs.putBoolean(KEY_CALL_FORWARDING_PROMPT_DISMISSED, true, "")
        local.update { it.copy(isCallForwardingPromptNeeded = false) }
    }

    fun onConfirmAgreement(type: AgreementType) {
        Logger.i("[main] onConfirmAgreement($type)")
        // Confirming schedules remediation of this agreement, while declining (below) snoozes it.
        // Both then move on to the next agreement.
        agreementRemediationService.scheduleRemediation(type)
        nextRemediation(type)
    }

    fun onDeclineAgreement(type: AgreementType) {
        Logger.i("[main] onDeclineAgreement($type)")
        agreementRemediationService.snoozeAgreement(type)
        nextRemediation(type)
    }

    /** The next pending agreement after type, which the user has just answered. */
    private fun nextRemediation(type: AgreementType) {
        local.update {
            // The answered type is skipped even if the service still lists it, so the same dialog
            // cannot reappear at once.
            it.copy(remediation = agreementRemediationService.getPendingAgreements().firstOrNull { p -> p.type != type }?.toUiState())
        }
    }

    /**
     * A tap on a button of the informational message: the message closes for good, and the
     * button's action (app health, support chat, a link or a number to dial) runs.
     */
    fun onInfoMessageButtonTapped(messageId: String?, buttonType: String?, action: String?, analyticsTitle: String) {
        Logger.i("[main] onInfoMessageButtonTapped($messageId, $buttonType, $action, $analyticsTitle)")
        // The id is stored, falling back to the shown message's id when messageId is null.
        // pendingInfoMessage compares against it, so the message does not come back. Only one
        // closed id is kept, so closing a newer message replaces the older id.
        appPrefs.putString(KEY_INFO_MESSAGE_CLOSED, messageId ?: local.value.infoMessage?.id, "")
        local.update { it.copy(infoMessage = null) }
        when {
            // With no action, the tap only closes the message.
            action == null -> {}
            // Conditions are checked in order and the first match wins.
            action.startsWith(InfoMessageDto.ACTION_OPEN_APP_HEALTH_PREFIX) -> navigate("app_health")
            action == InfoMessageDto.ACTION_OPEN_INTERCOM -> navigate("support_chat")
            // The rest of the action after the prefix is URI-decoded and opened with ACTION_VIEW.
            action.startsWith(InfoMessageDto.ACTION_HANDLE_ENCODED_URI_PREFIX) ->
                open(Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(action.removePrefix(InfoMessageDto.ACTION_HANDLE_ENCODED_URI_PREFIX)))))
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            action.startsWith(InfoMessageDto.ACTION_CALL_VIA_NATIVE_PREFIX) ->
                open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + action.removePrefix(InfoMessageDto.ACTION_CALL_VIA_NATIVE_PREFIX))))
        }
    }

    /** The user rated the call that just ended; rating it again is not asked. */
    fun onCallEnded(callId: String, rating: Int, dontShowAgain: Boolean) {
        Logger.i("[main] onCallEnded($callId, $rating, $dontShowAgain)")
        // The flag makes onStart stop asking for ratings.
        if (dontShowAgain) appPrefs.putBoolean(KEY_CALL_RATING_DONT_SHOW_AGAIN, true, "")
        // The dialog closes at once, and the rating is saved in the background.
        local.update { it.copy(callRatingCallId = null) }
        viewModelScope.launch { callLogsService.updateCallRating(callId, rating) }
    }

    fun onCallRatingDismissed(callId: String, dontShowAgain: Boolean) {
        Logger.i("[main] onCallRatingDismissed($callId, $dontShowAgain)")
        // Remembering the id keeps onStart from asking again about this call, while a later
        // eligible call is still asked about.
        dismissedRatingCallId = callId
        if (dontShowAgain) appPrefs.putBoolean(KEY_CALL_RATING_DONT_SHOW_AGAIN, true, "")
        local.update { it.copy(callRatingCallId = null) }
    }

    /** The remote-configuration message, unless the user has already closed it. */
    private fun pendingInfoMessage(): InfoMessageDto? {
        // A missing flag or malformed JSON yields no message.
        val json = FeatureFlags.value(KEY_INFO_MESSAGE) ?: return null
        val message = runCatching { Gson().fromJson(json, InfoMessageDto::class.java) }.getOrNull() ?: return null
        // A message needs a url, and its id must differ from the last one closed.
        return message.takeIf { it.url != null && it.id != appPrefs.getString(KEY_INFO_MESSAGE_CLOSED, null, "") }
    }

    private fun navigate(route: String) {
        // Without a navigator in the shared state, nothing happens.
        screenSharedState.get<AppNavigator?>(ScreenSharedStateType.NAV_CONTROLLER)?.navigate(route)
    }

    private fun open(intent: Intent) {
        // context is the application context, which needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity. If no app handles the intent, the exception is caught and logged.
        runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            .onFailure { Logger.e(it, "[main] no app takes $intent") }
    }

    // The dialog's message comes from titleMarkdown and its link from subtitle. Remind-later is
    // offered only for a RemindLater reminder action.
    private fun PendingAgreement.toUiState() = RemediationUiState(
        title = title,
        message = titleMarkdown,
        link = subtitle,
        agreementType = type,
        canRemindLater = reminderAction is PendingAgreement.ReminderAction.RemindLater,
    )

    // KEY_INFO_MESSAGE names a feature flag, and the others are appPrefs keys. Renaming a key
    // loses the choices users have already stored under it.
    companion object {
        const val KEY_INFO_MESSAGE = "informationalMessage"
        const val KEY_INFO_MESSAGE_CLOSED = "info_message_closed"
        const val KEY_CALLER_ID_PROMPT_DISMISSED = "caller_id_prompt_dismissed"
        const val KEY_CALL_FORWARDING_PROMPT_DISMISSED = "call_forwarding_prompt_dismissed"
        const val KEY_CALL_RATING_DONT_SHOW_AGAIN = "call_rating_dont_show_again"
    }
}
