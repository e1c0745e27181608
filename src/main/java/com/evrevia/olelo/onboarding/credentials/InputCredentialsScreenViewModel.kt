/*
 * Runs the credentials step of signup. It keeps one mutable CredentialsScreenState, which the tap
 * and lifecycle handlers change, and shows it to the UI as a mapped CredentialsUiState flow.
 * Tapping Continue sets a registering flag and calls the account service in a coroutine. The
 * result then becomes one of three states: success, an account-exists alert, or a mapped global
 * error. The alert's handlers either hide it or ask to leave the screen, and the error handler
 * clears the global error. Every handler also logs and sends an analytics action or screen view
 * for the signup funnel.
 */
package com.evrevia.olelo.onboarding.credentials

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.endpoints.InAppSessionError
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
import androidx.lifecycle.ViewModel
import o.CredentialsScreenState
import o.CredentialsUiState
import common.ErrorInfoMapper
import app.core.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class InputCredentialsScreenViewModel @Inject constructor(
    private val createAccountService: CreateAccountService,
    private val appStateTracker: AppStateTracker,
) : ViewModel() {
    /**
     * Single source of truth for the screen. Every handler writes through update, which swaps the
     * whole copy atomically, so two writes at once cannot drop each other's fields.
     */
    private val mutableState = MutableStateFlow<CredentialsScreenState>(
        CredentialsScreenState()
    )

    /**
     * Eager sharing starts collecting when the view model is built. The first value is mapped from
     * the starting state, so collectors get a real view state before any emission.
     */
    val uiState: StateFlow<CredentialsUiState> = mutableState.map { it.toViewState() }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        mutableState.value.toViewState()
    )

    fun onContinueTapped(email: String, password: String) {
        Logger.i("[inputCredentials] onContinueTapped")

        // Set before the launch so the UI shows progress at once. Every branch of the result below
        // sets it back to false.
        mutableState.update {
            it.copy(
                isRegistering = true,
            )
        }

        viewModelScope.launch {
            val result = createAccountService.registerCredentials(email, password)

            // Any result that is not a Failure counts as success.
            if (result !is ApiResult.Failure) {
                mutableState.update {
                    it.copy(
                        isRegistering = false,
                        isRegisteringSuccessful = true,
                    )
                }
            } else {
                // Account-exists is matched by its error code. It raises its own alert instead of
                // the generic error popup, and that alert's buttons are handled by
                // onEditEmailTapped and onSignInTapped.
                if (result.details == InAppSessionError.ACCOUNT_EXISTS.value) {
                    Analytics.trackScreenView(
                        analyticsView = SignupView.POPUP_ACCOUNT_EXISTS.value,
                        funnelStep = AnalyticsFunnelStep.SIGNUP.value,
                        version = 3,
                        backendValue = SignupView.ENTER_CREDENTIALS.value,
                        errorCode = result.code,
                    )

                    mutableState.update {
                        it.copy(
                            isRegistering = false,
                            isAccountExistsAlertShown = true,
                        )
                    }
                } else {
                    // Other failures become a globalError built from the response details, code
                    // and message. It stays set until onErrorMessageAcknowledged clears it.
                    mutableState.update {
                        it.copy(
                            isRegistering = false,
                            globalError = ErrorInfoMapper.map(
                                details = result.details,
                                code = result.code,
                                message = result.message
                            ),
                        )
                    }

                    Analytics.trackScreenView(
                        analyticsView = SignupView.POPUP_ERROR.value,
                        funnelStep = AnalyticsFunnelStep.SIGNUP.value,
                        version = 3,
                        backendValue = SignupView.ENTER_CREDENTIALS.value,
                        errorCode = result.code,
                    )
                }
            }
        }

        // Sits outside the coroutine, so the continue action is reported on every tap without
        // waiting for the registration result.
        Analytics.trackAction(
            analyticsView = SignupView.ENTER_CREDENTIALS.value,
            action = "continue",
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            version = 3,
        )
    }

    fun onEditEmailTapped() {
        Logger.i("[inputCredentials] onEditEmailTapped")

        // Only hides the alert, since isRegistering was already reset when the alert was raised.
        mutableState.update {
            it.copy(
                isAccountExistsAlertShown = false,
            )
        }

        Analytics.trackAction(
            analyticsView = SignupView.POPUP_ACCOUNT_EXISTS.value,
            action = "edit email address",
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            version = 3,
            backendValue = SignupView.ENTER_CREDENTIALS.value,
        )
    }

    /**
     * type is passed on only as the analytics error code. It has no effect on what is cleared,
     * because globalError is always reset to null.
     */
    fun onErrorMessageAcknowledged(type: String) {
        Logger.i("[inputCredentials] onErrorMessageAcknowledged($type)")

        Analytics.trackAction(
            analyticsView = SignupView.POPUP_ERROR.value,
            action = "ok",
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            version = 3,
            backendValue = SignupView.ENTER_CREDENTIALS.value,
            errorCode = type
        )

        mutableState.update {
            it.copy(
                globalError = null,
            )
        }
    }

    fun onSignInTapped() {
        Logger.i("[inputCredentials] onSignInTapped")

        // The flag stays true after this call; nothing in this view model resets it.
        mutableState.update {
            it.copy(
                leaveCredentialsScreen = true,
            )
        }

        Analytics.trackAction(
            analyticsView = SignupView.POPUP_ACCOUNT_EXISTS.value,
            action = "sign in",
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            version = 3,
            backendValue = SignupView.ENTER_CREDENTIALS.value,
        )

    }

    fun onStart() {
        Logger.i("[inputCredentials] onStart")

        // Each call sets the tracked screen again and reports another screen view.
        appStateTracker.setScreenState(UserSignupScreenState.INPUT_USER_DETAILS_SCREEN)

        Analytics.trackScreenView(
            analyticsView = SignupView.ENTER_CREDENTIALS.value,
            funnelStep = AnalyticsFunnelStep.SIGNUP.value,
            version = 3,
        )
    }

    fun onStop() {
        Logger.i("[inputCredentials] onStop")
    }

    companion object
}
