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
 * First step of the older password reset: asks the backend to send a reset code to the e-mail.
 */
class ForgotPasswordViewModel(private val api: Api) : ViewModel() {
    private val _emailResponse = MutableLiveData<Event<ResetPasswordResult>>()
    val emailResponse: LiveData<Event<ResetPasswordResult>> = _emailResponse

    fun submitEmail(email: String) {
        viewModelScope.launch {
            val error = resetPasswordRequest { api.verifyEmail(ResetPassword.VerifyEmailRequest(email)) }
            _emailResponse.value = Event(if (error == null) ResetPasswordResult.Success else ResetPasswordResult.Failure(error))
        }
    }

    /** Drops a failure already shown, so it is not shown again when the screen comes back. */
    fun clearEmailError() {
        _emailResponse.value?.getContentIfNotHandled()
    }
}

class ForgotPasswordViewModelFactory(
    private val api: Api,
    @Suppress("unused") private val application: ReadWriteProperty<Any?, Application>,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ForgotPasswordViewModel(api) as T
}
