/*
 * Sends the new password through the API in viewModelScope and posts the outcome as an Event
 * holding Success or Failure. The factory builds the view model from the API alone.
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
 * Last step of the older password reset: saves the new password.
 */
class UpdatePasswordViewModel(private val api: Api) : ViewModel() {
    private val _resetPasswordResponse = MutableLiveData<Event<ResetPasswordResult>>()
    val resetPasswordResponse: LiveData<Event<ResetPasswordResult>> = _resetPasswordResponse

    fun submitResetPassword(password: String) {
        viewModelScope.launch {
            // Judging by the check below, resetPasswordRequest yields null when the request went
            // through and the error otherwise; that error is carried into Failure.
            val error = resetPasswordRequest { api.resetPassword(ResetPassword.ResetPasswordRequest(password)) }
            _resetPasswordResponse.value = Event(if (error == null) ResetPasswordResult.Success else ResetPasswordResult.Failure(error))
        }
    }
}

/**
 * create returns an UpdatePasswordViewModel whatever modelClass asks for, so this factory serves
 * only that view model.
 */
class UpdatePasswordViewModelFactory(
    private val api: Api,
    @Suppress("unused") private val application: ReadWriteProperty<Any?, Application>,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = UpdatePasswordViewModel(api) as T
}
