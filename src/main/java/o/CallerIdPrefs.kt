/*
 * Whether the caller ID state kept in the preferences was read again from the backend since the
 * app started, and reading it again: the backend's answer is stored by CallerIdService.
 */
package o

import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.callerid.CallerIdService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class CallerIdPrefs @Inject internal constructor(private val callerIdService: CallerIdService) {
    private val scope = CoroutineScope(DispatcherProvider.io() + SupervisorJob())

    @Volatile
    private var refreshed = false

    fun isRefreshed(): Boolean = refreshed

    /** A failed read leaves the state unrefreshed, so the next start asks again. */
    fun refresh() {
        scope.launch {
            refreshed = callerIdService.isActive() is ApiResult.Success
        }
    }
}
