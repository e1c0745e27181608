/*
 * Drives the phone-number code verification screen by keeping a VerifyCodeState in a private
 * MutableStateFlow and exposing it as a mapped uiState. Typed or broadcast codes go through
 * onCodeChanged, which sends a check request only when exactly six digits are present. It then
 * sets loading, and afterwards either an error or the verified flag. Resending asks the service
 * for a new code over the same channel, SMS or call. Resend failures write to the same error
 * field, which onErrorMessageAcknowledged clears.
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
import app.core.Logger as AppLogger
import common.AppStateTracker
import common.ErrorInfoMapper
import common.VerifyCodeViewModelFactory
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import common.VerifyCodeState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel(assistedFactory = VerifyCodeViewModelFactory::class)
class VerifyCodeScreenViewModel @AssistedInject constructor(
    @Assisted private val phoneNumber: String,
    @Assisted private val usingTextValidation: Boolean,
    private val phoneNumberVerificationService: PhoneNumberVerificationService,
    private val appStateTracker: AppStateTracker
) : ViewModel() {

    companion object

    private val stateFlow = MutableStateFlow(
        VerifyCodeState(
            usingTextValidation = usingTextValidation,
            phoneNumber = phoneNumber
        )
    )

    /**
     * Eager sharing starts collecting in viewModelScope at once, and the seed value comes from the
     * current state, so collectors see a UI state before any update.
     */
    val uiState = stateFlow
        .map { state -> state.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, stateFlow.value.toUiState())

    fun onBroadcastCodeReceived(code: String) {
        AppLogger.i("[verifyNumber] onBroadcastCodeReceived (${code})")
        // The code is split into characters, so a broadcast code of any length other than six is
        // logged and ignored by the size check.
        onCodeChanged(code.toList())
    }

    fun onCodeChanged(digits: List<Char?>) {
        AppLogger.i("[verifyNumber] onCodeChanged (${digits})")

        // Example: five digits return early with no request; only a six-element list reaches the
        // service.
        if (digits.size != 6 || digits.contains(null)) {
            AppLogger.i("[verifyNumber] Waiting for 6 digits to be provided")
            return
        }

        // Loading is set before the coroutine starts, so the UI reflects it even while the request
        // is pending.
        stateFlow.update { it.copy(isLoading = true) }

        viewModelScope.launch {
            val verificationRequest =
                phoneNumberVerificationService.checkVerificationCode(digits.joinToString(""))

            // Any result that is not a Failure counts as success and marks the state verified.
            if (verificationRequest is ApiResult.Failure<*>) {
                stateFlow.update {
                    it.copy(
                        isLoading = false,
                        error = ErrorInfoMapper.map(
                            verificationRequest.code,
                            verificationRequest.message,
                            verificationRequest.details
                        )
                    )
                }
            } else {
                stateFlow.update { it.copy(isLoading = false, isVerified = true) }
            }
        }
    }

    fun onErrorMessageAcknowledged(type: String) {
        AppLogger.i("[verifyNumber] onErrorMessageAcknowledged")
        // Only the error is cleared; isVerified and isLoading keep their values.
        stateFlow.update {
            it.copy(error = null)
        }
        Analytics.trackAction(SignupView.POPUP_ERROR.value, "ok", AnalyticsFunnelStep.SIGNUP.value, 2, false, null, SignupView.ENTER_VERIFICATION_CODE.value, null, type)
    }

    fun onResendCodeTapped() {
        AppLogger.i("[verifyNumber] onResendCodeTapped")

        viewModelScope.launch {
            // The resend uses the same channel chosen for this screen: SMS for text validation,
            // otherwise a call.
            val verificationMethod = if (usingTextValidation) PhoneVerificationMethod.SMS else PhoneVerificationMethod.CALL
            val verificationRequest = phoneNumberVerificationService.verifyNumber(phoneNumber, verificationMethod)

            // On success the state is left unchanged, and isLoading is never set during a resend.
            if (verificationRequest is ApiResult.Failure<*>) {
                stateFlow.update {
                    it.copy(
                        error = ErrorInfoMapper.map(
                            verificationRequest.code,
                            verificationRequest.message,
                            verificationRequest.details
                        )
                    )
                }
            }
        }

        // This event is recorded as soon as the request is launched, before its outcome is known.
        Analytics.trackAction(
            SignupView.ENTER_VERIFICATION_CODE.value,
            "resend code",
            AnalyticsFunnelStep.SIGNUP.value,
            2
        )
    }

    fun onStart() {
        AppLogger.i("[verifyNumber] onStart")
        appStateTracker.setState(UserSignupScreenState.CODE_VERIFY_SCREEN)

        Analytics.trackScreen(
            SignupView.ENTER_VERIFICATION_CODE.value,
            AnalyticsFunnelStep.SIGNUP.value,
            2,
        )
    }

    fun onStop() {
        AppLogger.i("[verifyNumber] onStop")
    }
}
