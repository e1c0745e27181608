/*
 * Whether calls run through core-telecom (a feature flag, off unless the remote config turns it
 * on), and the core-telecom call manager for them.
 */
package o

import android.content.Context
import app.core.FeatureFlags
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CallManagerFactory @Inject constructor(
    @ApplicationContext private val context: Context,
    private val connectionRepository: CoreTelecomConnectionRepository,
) {
    private val callManager by lazy { CoreTelecomCallManager(context, connectionRepository) }

    fun isCoreTelecomEnabled(): Boolean = FeatureFlags.flag(CORE_TELECOM, false)

    fun isEnabled(): Boolean = isCoreTelecomEnabled()

    fun create(): CoreTelecomCallManager = callManager

    private companion object {
        const val CORE_TELECOM = "coreTelecom"
    }
}
