/*
 * Builds SignupStep2ViewModel from the application and the sign-up API, and builds no other class.
 */
package app.core

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevia.olelo.signup.step2.SignupStep2ViewModel

/**
 * Makes the view model of the older sign-up's e-mail and password step.
 */
class SignupStep2ViewModelFactory(
    private val application: Application,
    private val signupApi: InAppSignupApi,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Asking for any other class fails here with IllegalArgumentException, instead of failing
        // at a cast later.
        require(modelClass == SignupStep2ViewModel::class.java) { "Unknown ViewModel class" }
        return SignupStep2ViewModel(application, signupApi) as T
    }
}
