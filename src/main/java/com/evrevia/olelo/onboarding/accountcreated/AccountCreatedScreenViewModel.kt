/*
 * Keeps the account-created screen's state in a MutableStateFlow and exposes it as a StateFlow of
 * UI state mapped through toUiState within viewModelScope. The screen calls onStart when it
 * becomes visible, which logs, records the signup app state and reports the view to Analytics.
 * onStop only logs.
 */
package com.evrevia.olelo.onboarding.accountcreated

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.signup.UserSignupScreenState
import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.SignupView
import common.AccountCreatedScreenState
import common.AccountCreatedUiState
import common.Analytics
import common.AppStateTracker
import app.core.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class AccountCreatedScreenViewModel @Inject constructor(
    private val appStateTracker: AppStateTracker
) : ViewModel() {

    private val mutableState = MutableStateFlow(AccountCreatedScreenState())
    /**
     * The initial value maps the current mutable state, so collectors get a UI state at once,
     * before the mapping flow emits.
     */
    val uiState: StateFlow<AccountCreatedUiState> = mutableState
        .map { it.toUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = mutableState.value.toUiState(),
        )

    fun onStart() {
        Logger.i("[accountCreated] onStart")
        appStateTracker.trackAppState(UserSignupScreenState.ACCOUNT_CREATED_SCREEN)
        // This runs on every onStart call, so returning to the screen reports the view again.
        Analytics.registerChangeView(
            view = SignupView.ACCOUNT_CREATED.value,
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            elementsCount = 7,
            override = true,
        )
    }

    fun onStop() {
        Logger.i("[accountCreated] onStop")
    }

    companion object
}
