package app.core

import com.evrevia.olelo.api.model.account.AccountDataService
import javax.inject.Inject

/** The signed-in user's session as the older account screen reaches it: the account service that answers for that user. */
class SessionManager @Inject constructor(private val accountDataService: AccountDataService) {
    fun getSession(): AccountDataService = accountDataService
}
