/*
 * A core listener that also hears the captions connections: onCoreStopping runs when the core
 * goes off, so what is kept per connection can be dropped with it.
 */
package common

import org.linphone.core.Core

interface CoreLifecycleListener : ConferenceStateListener, ConnectionListener {
    suspend fun onCoreStopping(core: Core)

    override suspend fun onCoreStopped(core: Core) = onCoreStopping(core)
}
