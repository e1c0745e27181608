/*
 * Creates the log-in screen's view model for one entry of the onboarding graph, which says
 * whether to log in at once with the remembered credentials.
 */
package common

import com.evrevia.olelo.onboarding.login.LoginScreenViewModel
import dagger.assisted.AssistedFactory

@AssistedFactory
interface LoginViewModelFactory {
    fun create(autoLogin: Boolean): LoginScreenViewModel
}
