package app.core

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevia.olelo.LoginManager
import com.evrevia.olelo.api.model.account.AccountDataService

/** Makes the older account screen's view model; the account service already answers for the signed-in user, so the log-in settings are not needed. */
class MyAccountViewModelFactory(
    private val application: Application,
    private val session: AccountDataService,
    @Suppress("UNUSED_PARAMETER") appSettings: LoginManager,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MyAccountViewModel(application, session) as T
}
