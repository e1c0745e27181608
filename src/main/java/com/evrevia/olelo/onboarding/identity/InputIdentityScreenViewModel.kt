/*
 * Drives the identity-entry step of signup: it holds the screen's state, sends the entered
 * identity to the account service and reports views and clicks to analytics. Screen input enters
 * through onContinueTapped, which marks the state as loading and launches registration in
 * viewModelScope. The result ends loading and sets either an error or completion. Each change to
 * the private state flows out to the screen through uiState, and an error stays until
 * onErrorMessageAcknowledged clears it.
 */
package com.evrevia.olelo.onboarding.identity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.onboarding.CreateAccountService
import com.evrevia.olelo.signup.UserSignupScreenState
import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.SignupView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import common.Analytics
import common.AppStateTracker
import common.ErrorInfoMapper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import o.InputIdentityState
import o.InputIdentityUiState
import app.core.Logger

@HiltViewModel
class InputIdentityScreenViewModel @Inject constructor(
    private val createAccountService: CreateAccountService,
    private val appStateTracker: AppStateTracker,
) : ViewModel() {

    /**
     * Single source of truth; only this class writes it, always through update so each change is
     * an atomic copy.
     */
    private val mutableState = MutableStateFlow(InputIdentityState())
    /**
     * Eagerly starts mapping at construction, and the seed is the current state mapped the same
     * way, so a collector gets a valid value at once.
     */
    val uiState: StateFlow<InputIdentityUiState> = mutableState
        .map { it.toUiState() }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            mutableState.value.toUiState()
        )

    fun onStart() {
        Logger.i("[inputIdentity] onStart")
        appStateTracker.setScreenState(UserSignupScreenState.INPUT_USER_DETAILS_SCREEN)
        Analytics.trackView(
            SignupView.ENTER_IDENTITY.value,
            AnalyticsFunnelStep.SIGNUP.value,
            4,
        )
    }

    fun onStop() {
        Logger.i("[inputIdentity] onStop")
    }

    /**
     * Loading is set synchronously before the request starts, so the screen can show progress
     * right away.
     */
    fun onContinueTapped(firstName: String, lastName: String, ssnDigits: String, dateOfBirth: String) {
        Logger.i("[inputIdentity] onContinueTapped")
        mutableState.update {
            it.copy(
                isLoading = true,
                firstName = firstName.trim(),
                lastName = lastName.trim(),
                ssnDigits = ssnDigits.trim(),
                dateOfBirth = dateOfBirth.trim(),
            )
        }

        viewModelScope.launch {
            // Any result other than Failure counts as success and marks the step completed.
            when (val result = createAccountService.registerIdentity(firstName.trim(), lastName.trim(), ssnDigits.trim(), dateOfBirth.trim())) {
                is ApiResult.Failure -> {
                    mutableState.update {
                        it.copy(
                            isLoading = false,
                            errorInfo = ErrorInfoMapper.map(result.code, result.message, result.details),
                        )
                    }
                    Analytics.trackView(
                        SignupView.POPUP_ERROR.value,
                        AnalyticsFunnelStep.SIGNUP.value,
                        4,
                        actionSource = SignupView.ENTER_IDENTITY.value,
                        itemId = result.message,
                    )
                }
                else -> {
                    mutableState.update { it.copy(isLoading = false, isCompleted = true) }
                }
            }
        }

        // This runs outside the coroutine, so the click is recorded whatever the request's
        // outcome.
        Analytics.trackClick(
            SignupView.ENTER_IDENTITY.value,
            "continue",
            AnalyticsFunnelStep.SIGNUP.value,
            4,
        )
    }

    fun onErrorMessageAcknowledged(type: String) {
        Logger.i("[inputIdentity] onErrorMessageAcknowledged($type)")

        Analytics.trackClick(
            SignupView.POPUP_ERROR.value,
            "ok",
            AnalyticsFunnelStep.SIGNUP.value,
            4,
            actionSource = SignupView.ENTER_IDENTITY.value,
            itemId = type,
        )
        // Clearing errorInfo is the only way to dismiss an error; a later failure sets it again.
        mutableState.update { it.copy(errorInfo = null) }
    }

    companion object
}
