/*
 * The welcome screen's view model: it reports the screen's view and the create-account tap, which
 * also starts a new sign-up.
 */
package common

import androidx.lifecycle.ViewModel
import app.core.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import o.SignupAuthManager

@HiltViewModel
class WelcomeScreenViewModel @Inject constructor(private val signupAuthManager: SignupAuthManager) : ViewModel() {
    fun onCreateAccountTapped() {
        Logger.i("[welcome] onCreateAccountTapped")
        Analytics.logClick("welcome", element = "create account")
        signupAuthManager.startSignup()
    }

    fun onStart() {
        Logger.i("[welcome] onStart")
        Analytics.logScreenView("welcome")
    }

    fun onStop() {
        Logger.i("[welcome] onStop")
    }
}
