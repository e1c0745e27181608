/*
 * Collects the app status events posted while the app runs and hands each listener those of the
 * kinds it subscribed to: at once when posted, and all current ones when it polls.
 */
package shared

import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StatusCenter @Inject constructor() {
    private val events = CopyOnWriteArrayList<AppStatusCheck>()
    private val listeners = ConcurrentHashMap<String, WeakReference<AppStatusListener>>()

    fun register(tag: String, listener: AppStatusListener) {
        listeners[tag] = WeakReference(listener)
    }

    /** A kind of event is held once; posting it again moves it to the end. */
    fun post(event: AppStatusCheck) {
        events.remove(event)
        events.add(event)
        listeners.values.mapNotNull { it.get() }.forEach { listener ->
            if (listener.accepts(event)) listener.onStatusEvents(listOf(event))
        }
    }

    fun pollForEvents(listener: AppStatusListener) {
        listener.onStatusEvents(events.filter { listener.accepts(it) })
    }

    private fun AppStatusListener.accepts(event: AppStatusCheck): Boolean =
        subscribedEventTypes.any { it.isInstance(event) }
}
