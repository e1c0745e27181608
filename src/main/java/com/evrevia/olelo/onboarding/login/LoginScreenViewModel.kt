/*
 * Drives the login screen by holding the editable form state in a mutable state flow and exposing
 * it as UI state, while one-off navigation goes out as events. onStart prefills stored credentials
 * and may log in at once, and button taps trigger login directly. performLogin marks the form in
 * progress, calls the login service in the view-model scope, and then shows a mapped error or sets
 * the signed-in flag and emits LoginSuccess. onSignInHandled resets that flag afterwards.
 */
package com.evrevia.olelo.onboarding.login

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.onboarding.LoginService
import com.evrevia.olelo.utils.SignupView
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import common.Analytics
import common.AppPreferences
import androidx.lifecycle.ViewModel
import common.ErrorInfoMapper
import common.LoginViewModelFactory
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import o.LoginFormState
import app.core.Logger
import o.SignupAuthManager

@HiltViewModel(assistedFactory = LoginViewModelFactory::class)
class LoginScreenViewModel @AssistedInject constructor(
    @Assisted private val autoLogin: Boolean,
    private val loginService: LoginService,
    private val appPrefs: AppPreferences,
    private val signupAuthManager: SignupAuthManager,
    private val analytics: Analytics
) : ViewModel() {

    /**
     * With no replay or buffer, emit suspends until current collectors receive the event, and an
     * event emitted while nothing collects is dropped.
     */
    private val uiEvents = MutableSharedFlow<LoginEvent>()
    private val uiStateFlow = MutableStateFlow(LoginFormState())
    /**
     * Eager sharing seeded with the current form state means uiState has a value before any
     * collector subscribes.
     */
    val uiState = uiStateFlow.map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, uiStateFlow.value.toUiState())
    val events = uiEvents.asSharedFlow()

    fun onCreateAccountTapped() {
        Logger.i("[loginScreen] onCreateAccountTapped")
        analytics.logButtonTap("login", button = "create an account")
        signupAuthManager.startSignup()
    }

    fun onErrorAcknowledged(errorType: String) {
        Logger.i("[loginScreen] onErrorAcknowledged($errorType)")
        analytics.logButtonTap(SignupView.POPUP_ERROR.screenName, button = "ok", origin = "login", errorType = errorType)
        uiStateFlow.update { it.copy(errorInfo = null) }
    }

    fun onLoginTapped(email: String, password: String) {
        Logger.i("[loginScreen] onLoginTapped(email=$email, passwordLength: ${password.length})")
        analytics.logButtonTap("login", button = "sign in")
        // The email is stored before the outcome is known, so the next onStart prefills it even
        // after a failed login.
        appPrefs.putString("emailAddress", email, "olelo_intro_prefs")
        performLogin(email, password)
    }

    fun onStart() {
        Logger.i("[loginScreen] onStart")
        analytics.logScreenView("login")
        val previousEmail = appPrefs.getString("emailAddress", null, "olelo_intro_prefs")
        val previousPassword = appPrefs.getString("password", null, "olelo_intro_prefs")
        uiStateFlow.update { it.copy(email = previousEmail ?: "", password = previousPassword ?: "") }
        // The password is only saved after a successful login, so auto-login needs an earlier
        // success plus a stored email.
        if (autoLogin && !previousEmail.isNullOrEmpty() && !previousPassword.isNullOrEmpty()) {
            performLogin(previousEmail, previousPassword)
        }
    }

    fun onStop() {
        Logger.i("[loginScreen] onStop")
    }

    /** The screen has left for the signed-in part of the app. */
    fun onSignInHandled() {
        uiStateFlow.update { it.copy(isSignedIn = false) }
    }

    private fun performLogin(email: String, password: String) {
        // The credentials go into the form state too, keeping the fields in sync on the auto-login
        // path.
        uiStateFlow.update { it.copy(email = email, password = password, state = LoginScreenState.IN_PROGRESS) }
        viewModelScope.launch {
            when (val result = loginService.login(email, password)) {
                is ApiResult.Failure -> {
                    Analytics.logEvent("user_login_failed", bundleOf("details" to result.details))
                    // The error stays in state until onErrorAcknowledged clears it.
                    uiStateFlow.update { it.copy(errorInfo = ErrorInfoMapper.map(result.code, result.message, result.details), state = LoginScreenState.IDLE) }
                }
                is ApiResult.Success -> {
                    appPrefs.putString("password", password, "olelo_intro_prefs")
                    // The flag stays true until onSignInHandled resets it.
                    uiStateFlow.update { it.copy(isSignedIn = true) }
                    uiEvents.emit(LoginEvent.LoginSuccess)
                }
            }
        }
    }

    companion object
}
