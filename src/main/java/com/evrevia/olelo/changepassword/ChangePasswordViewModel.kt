/*
 * Drives the change-password screen: refuses an empty field or a new password that its
 * confirmation does not match before any request, else asks the backend to change the password.
 * A change the server accepts is also stored as the password the app logs in with, and the screen
 * closes; a refusal shows the server's message.
 */
package com.evrevia.olelo.changepassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.core.OperationResult
import app.core.OperationStatus
import app.core.AuthData
import com.evrevia.olelo.R
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.model.ApiV2Response
import com.evrevia.olelo.api.model.account.AccountDataService
import com.evrevia.olelo.main.BaseViewModel
import com.google.gson.Gson
import common.Analytics
import common.ErrorInfoMapper
import common.ScreenSharedState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ChangePasswordUiState(
    val isLoading: Boolean = false,
    val errorMessage: ErrorInfoMapper? = null,
)

@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val accountDataService: AccountDataService,
    private val authData: AuthData,
    sharedState: ScreenSharedState,
) : BaseViewModel(sharedState) {
    private val state = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = state.asStateFlow()

    override val logTag: String
        get() = "[changePassword]"

    override fun onStart() {
        super.onStart()
        Analytics.logEvent("ui_view_shown", mapOf("view_name" to "change password"))
    }

    fun onChangePassword(oldPassword: String, newPassword: String, confirmedPassword: String) {
        val refusal = when {
            oldPassword.isEmpty() || newPassword.isEmpty() || confirmedPassword.isEmpty() -> R.string.change_password_empty_field
            newPassword != confirmedPassword -> R.string.change_password_mismatch
            else -> null
        }
        if (refusal != null) {
            state.update { it.copy(errorMessage = ErrorInfoMapper.fromStringResource(refusal)) }
            return
        }
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = accountDataService.changePassword(oldPassword, newPassword)) {
                is ApiResult.Success -> {
                    authData.setPassword(newPassword)
                    state.update { it.copy(isLoading = false) }
                    navigateUp()
                }
                is ApiResult.Failure -> state.update {
                    it.copy(isLoading = false, errorMessage = ErrorInfoMapper.map(result.code, serverMessage(result.message), null))
                }
            }
        }
    }

    private val resultLiveData = MutableLiveData<OperationResult>()

    /** The outcome of each change the older password screen asks for. */
    val result: LiveData<OperationResult> get() = resultLiveData

    /** The older password screen's change: no confirmation field; a change the server accepts is stored too. */
    fun changePassword(currentPassword: String, newPassword: String) {
        viewModelScope.launch {
            val outcome = accountDataService.changePassword(currentPassword, newPassword)
            if (outcome is ApiResult.Success) authData.setPassword(newPassword)
            resultLiveData.value = OperationResult().apply {
                if (outcome is ApiResult.Failure) {
                    status = OperationStatus.ERROR
                    errorCode = outcome.code
                }
            }
        }
    }

    fun didAcknowledgeErrorMessage() {
        state.update { it.copy(errorMessage = null) }
    }

    /** The first error of the server's envelope, else null (the screen then shows a generic error). */
    private fun serverMessage(body: String?): String? =
        runCatching { Gson().fromJson(body, ApiV2Response::class.java)?.errors?.firstOrNull()?.localErrorMessage }.getOrNull()
}
