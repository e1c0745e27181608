/*
 * Runs a password reset flow through four steps: enter email, enter code, new password and
 * success. Every action writes to one MutableStateFlow of ResetPasswordModel, and the UI reads
 * uiState, which is a mapped view of that model. Network calls run in viewModelScope. When a call
 * returns, isLoading is cleared and the code either sets errorInfo through ErrorInfoMapper or
 * moves to the next step. onStart must run first so that the stored email, and any code passed to
 * the constructor, are applied.
 */
package com.evrevia.olelo.onboarding.reset

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.onboarding.ResetPasswordService
import com.evrevia.olelo.utils.SignupView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import common.AppPreferences
import common.Analytics
import common.ErrorInfoMapper
import common.ResetPasswordViewModelFactory
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import app.core.Logger
import o.ResetPasswordModel
import o.ResetPasswordUiState

@HiltViewModel(assistedFactory = ResetPasswordViewModelFactory::class)
class ResetPasswordScreenViewModel @AssistedInject constructor(
    @Assisted private val code: String?,
    private val service: ResetPasswordService,
    private val appPrefs: AppPreferences,
    private val analytics: Analytics
) : ViewModel() {

    /**
     * This is the single model that every action writes to. All writes go through update, so a
     * coroutine result that arrives late is applied atomically to the latest value rather than to
     * a stale copy.
     */
    private val _state = MutableStateFlow(ResetPasswordModel())
    /**
     * The initialValue maps the current model, so collectors get a valid UI state before the
     * mapped flow has emitted anything.
     */
    val uiState: StateFlow<ResetPasswordUiState> = _state
        .map { it.toUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = _state.value.toUiState()
        )

    fun verifyEmail(email: String) {
        // Stores the email and raises isLoading before the request, so the UI shows progress at
        // once. Both response branches clear isLoading again.
        _state.update {
            it.copy(
                email = email,
                isLoading = true
            )
        }
        viewModelScope.launch {
            val response = service.verifyEmail(email)
            _state.update {
                // Any result other than Failure counts as success and moves to ENTER_CODE. On
                // Failure the step stays the same and only errorInfo is set.
                when (response) {
                    is ApiResult.Failure -> {
                        it.copy(
                            isLoading = false,
                            errorInfo = ErrorInfoMapper.map(
                                type = response.details,
                                status = response.code,
                                message = response.message
                            )
                        )
                    }
                    else -> {
                        it.copy(
                            isLoading = false,
                            state = ResetPasswordState.ENTER_CODE
                        )
                    }
                }
            }
        }
    }

    fun onCodeChanged(value: List<Char?>) {
        Logger.i("[resetPassword] onCodeChanged ($value)")
        // A request goes out only when exactly six characters are present. For example, five or
        // seven characters are logged and the method returns without touching state.
        if (value.size != 6 || value.any { it == null }) {
            Logger.i("[resetPassword] Waiting for 6 digits to be provided")
            return
        }
        // For example, the characters '1','2','3','4','5','6' join to "123456".
        val code = value.joinToString("")
        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val response = service.confirmEmail(code)
            _state.update {
                when (response) {
                    is ApiResult.Failure -> {
                        it.copy(
                            isLoading = false,
                            errorInfo = ErrorInfoMapper.map(
                                type = response.details,
                                status = response.code,
                                message = response.message
                            )
                        )
                    }

                    else -> {
                        it.copy(
                            isLoading = false,
                            state = ResetPasswordState.ENTER_NEW_PASSWORD
                        )
                    }
                }
            }
        }
    }

    fun onEditRecipientTapped() {
        Logger.i("[resetPassword] onEditRecipientTapped")
        analytics.logEvent(
            signupView = "reset password",
            subview = "confirm email",
            button = "edit email"
        )
        // Goes back to the email step without clearing the email, so the model still holds the
        // previous value.
        _state.update {
            it.copy(
                state = ResetPasswordState.ENTER_EMAIL
            )
        }
    }

    fun onEmailContinueTapped(email: String) {
        Logger.i("[resetPassword] onEmailContinueTapped ($email)")
        analytics.logEvent(
            signupView = "reset password",
            subview = "enter email",
            button = "continue"
        )
        verifyEmail(email)
    }

    fun onResendCodeTapped() {
        Logger.i("[resetPassword] onResendCodeTapped")
        analytics.logEvent(
            signupView = "reset password",
            subview = "confirm email",
            button = "resend code"
        )
        // Resends using the email stored by the last verifyEmail or by onStart. This is an empty
        // string if onStart found no stored email.
        verifyEmail(_state.value.email)
    }

    fun onResetPasswordTapped(email: String, pass: String) {
        Logger.i("[resetPassword] onResetPasswordTapped (email=$email, passLength=${pass.length})")
        analytics.logEvent(
            signupView = "reset password",
            subview = "new password",
            button = "reset password"
        )
        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            // Only the password is sent to the service. Any non-Failure result moves to SUCCESS.
            val response = service.resetPassword(pass)
            _state.update {
                when (response) {
                    is ApiResult.Failure -> {
                        it.copy(
                            isLoading = false,
                            errorInfo = ErrorInfoMapper.map(
                                type = response.details,
                                status = response.code,
                                message = response.message
                            )
                        )
                    }

                    else -> it.copy(isLoading = false, state = ResetPasswordState.SUCCESS)
                }
            }
        }
    }

    fun onErrorAcknowledged(type: String) {
        Logger.i("[resetPassword] onErrorAcknowledged (type=$type)")
        val signupView = SignupView.POPUP_ERROR.value
        // Maps the current step to the subview name used in analytics. SUCCESS maps to null, so
        // sourceSubview is null in that case. The when covers every step, so a new step needs a
        // branch here.
        val state = when (_state.value.state) {
            ResetPasswordState.ENTER_EMAIL -> "enter email"
            ResetPasswordState.ENTER_CODE -> "confirm email"
            ResetPasswordState.ENTER_NEW_PASSWORD -> "new password"
            ResetPasswordState.SUCCESS -> null
        }
        analytics.logEvent(
            signupView = signupView,
            button = "ok",
            sourceView = "reset password",
            sourceSubview = state,
            errorType = type
        )
        // Clears errorInfo and isLoading but leaves the step unchanged, so the user retries from
        // the same screen.
        _state.update {
            it.copy(
                isLoading = false,
                errorInfo = null
            )
        }
    }

    fun onStart() {
        Logger.i("[resetPassword] onStart")
        val email = appPrefs.getString(
            key = "emailAddress",
            default = null,
            tableName = "olelo_intro_prefs"
        )
        // A non-empty constructor code jumps straight to ENTER_CODE and submits that code through
        // onCodeChanged. onCodeChanged only sends it if it has exactly six characters. A missing
        // stored email becomes an empty string.
        if (code?.isNotEmpty() == true) {
            _state.update {
                it.copy(
                    email = email ?: "",
                    state = ResetPasswordState.ENTER_CODE
                )
            }
            onCodeChanged(code.toList())
            // Returning here skips the update below, which would otherwise write the same email a
            // second time.
            return
        }
        _state.update {
            it.copy(
                email = email ?: ""
            )
        }
    }

    fun onStop() {
        Logger.i("[resetPassword] onStop")
    }

    companion object
}
