package common

import com.evrevia.olelo.main.AppScreenType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The badge count each main screen shows in the app (missed calls, new voicemails). */
@Singleton
class InAppBadgeHolder @Inject constructor() {
    private val mutableCounts = MutableStateFlow<Map<AppScreenType, Int>>(emptyMap())
    val counts: StateFlow<Map<AppScreenType, Int>> = mutableCounts

    fun setBadgeCount(screen: AppScreenType, count: Int) = mutableCounts.update { it + (screen to count) }

    fun update(screen: AppScreenType, count: Int) = setBadgeCount(screen, count)
}
