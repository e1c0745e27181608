/*
 * Runs the two requests of the second reset step. Each method launches in viewModelScope and
 * passes its call through resetPasswordRequest, which turns any failure, thrown or returned, into
 * an ErrorMessage. The outcome is Success or Error, wrapped in an Event and set on that method's
 * own LiveData. The factory builds the view model from the Api alone.
 */
package app.core

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.api.model.ResetPassword
import common.Api
import kotlinx.coroutines.launch
import kotlin.properties.ReadWriteProperty

/**
 * Second step of the older password reset: checks the code the user received, or sends it again.
 */
class ResetPasswordViewModel(private val api: Api) : ViewModel() {
    private val verifyCodeResult = MutableLiveData<Event<ResetPasswordResponse>>()
    private val resendCodeResult = MutableLiveData<Event<ResetPasswordResponse>>()

    fun verifyCodeResult(): LiveData<Event<ResetPasswordResponse>> = verifyCodeResult

    fun resendCodeResult(): LiveData<Event<ResetPasswordResponse>> = resendCodeResult

    fun verifyCode(code: String?) {
        viewModelScope.launch {
            // A null code is sent as an empty string.
            val error = resetPasswordRequest { api.confirmEmail(ResetPassword.ConfirmEmailRequest(code.orEmpty())) }
            // Setting the value directly works because viewModelScope resumes on the main thread.
            verifyCodeResult.value = Event(if (error == null) ResetPasswordResponse.Success else ResetPasswordResponse.Error(error))
        }
    }

    /**
     * Asks the backend to send the code again through the verify-email call for the given address.
     */
    fun resendCode(email: String) {
        viewModelScope.launch {
            val error = resetPasswordRequest { api.verifyEmail(ResetPassword.VerifyEmailRequest(email)) }
            resendCodeResult.value = Event(if (error == null) ResetPasswordResponse.Success else ResetPasswordResponse.Error(error))
        }
    }
}

class ResetPasswordViewModelFactory(
    private val api: Api,
    @Suppress("unused") private val application: ReadWriteProperty<Any?, Application>,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ResetPasswordViewModel(api) as T
}
