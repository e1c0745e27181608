/*
 * Drives the phone-number entry step of signup. A continue tap starts a background verification
 * request, and its outcome is written into a private state that the screen observes through a
 * mapped UI state. The continue path sets loading first. When the request finishes, it clears
 * loading and either stores an error message or records the accepted number and method.
 * Acknowledging the error clears it, and onStart records the tracker's screen state, with
 * analytics logged alongside each action.
 */
package com.evrevia.olelo.onboarding.verifynumber

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.model.PhoneVerificationMethod
import com.evrevia.olelo.onboarding.PhoneNumberVerificationService
import com.evrevia.olelo.signup.UserSignupScreenState
import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.SignupView
import common.Analytics
import common.AppStateTracker
import common.ErrorInfoMapper
import common.InputNumberState
import app.core.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class InputNumberScreenViewModel @Inject constructor(
    private val phoneNumberVerificationService: PhoneNumberVerificationService,
    private val appStateTracker: AppStateTracker,
) : ViewModel() {

    /**
     * Only the handlers below change this state, each through update, which copies the current
     * value so untouched fields are kept.
     */
    private val state = MutableStateFlow(InputNumberState())
    /**
     * The initial value is mapped from the current state, so collectors get a valid UI state
     * before the mapping flow emits.
     */
    val uiState = state.map { it.toUiState() }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = state.value.toUiState(),
    )

    fun onContinueTapped(number: String, useTextForVerification: Boolean) {
        Logger.i("[inputNumber] onContinueTapped($number, useTextForVerification=$useTextForVerification)")
        Analytics.trackTap(
            viewTitle = SignupView.ENTER_PHONE_NUMBER.viewName,
            tapTitle = "continue",
            funnelStep = AnalyticsFunnelStep.SIGNUP.stepName,
            pageNumber = 1,
        )
        // Loading is set synchronously, before the coroutine starts, so the screen shows it at
        // once.
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            // Verification by text message when requested, otherwise by phone call.
            val method = if (useTextForVerification) PhoneVerificationMethod.SMS else PhoneVerificationMethod.CALL
            val response = phoneNumberVerificationService.verifyNumber(number, method)
            // Any result other than Failure is treated as success.
            if (response is ApiResult.Failure) {
                // Clearing loading and setting the error happen in one update, so no state has the
                // error while loading is still on.
                state.update { it.copy(isLoading = false, errorMessage = ErrorInfoMapper.map(response.code, response.message, response.details)) }
                Analytics.trackView(
                    viewTitle = SignupView.POPUP_ERROR.viewName,
                    funnelStep = AnalyticsFunnelStep.SIGNUP.stepName,
                    pageNumber = 1,
                    parentViewTitle = SignupView.ENTER_PHONE_NUMBER.viewName,
                    error = response.details,
                )
            } else {
                // The number and flag are stored only on success, so a flag of true is stored
                // exactly when an SMS request was accepted.
                state.update { it.copy(isLoading = false, phoneNumber = number, useTextForVerification = useTextForVerification) }
            }
        }
    }

    /**
     * The type is used only for analytics and does not choose which error is cleared.
     */
    fun onErrorMessageAcknowledged(type: String) {
        Logger.i("[inputNumber] onErrorMessageAcknowledged($type)")
        Analytics.trackTap(
            viewTitle = SignupView.POPUP_ERROR.viewName,
            tapTitle = "ok",
            funnelStep = AnalyticsFunnelStep.SIGNUP.stepName,
            pageNumber = 1,
            parentViewTitle = SignupView.ENTER_PHONE_NUMBER.viewName,
            error = type,
        )
        // Clears whatever error message is present.
        state.update { it.copy(errorMessage = null) }
    }

    fun onStart() {
        Logger.i("[inputNumber] onStart")
        // Runs on every start, before the view is tracked.
        appStateTracker.setScreenState(UserSignupScreenState.NUMBER_VERIFY_SCREEN)
        Analytics.trackView(
            viewTitle = SignupView.ENTER_PHONE_NUMBER.viewName,
            funnelStep = AnalyticsFunnelStep.SIGNUP.stepName,
            pageNumber = 1,
        )
    }

    fun onStop() {
        Logger.i("[inputNumber] onStop")
    }

    companion object
}
