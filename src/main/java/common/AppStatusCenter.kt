/*
 * Gathers the app's status events: those of the status checks whose condition is not met, and
 * those posted as they happen. Each registered listener gets the events of the kinds it names,
 * all current ones whenever they change. Tapping a posted event dismisses it; a check's event
 * stays while its condition holds.
 */
package common

import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppStatusCenter @Inject constructor(
    private val checks: Set<@JvmSuppressWildcards StatusCheck>,
) : StatusChangeListener {
    private val posted = CopyOnWriteArrayList<AppStatusCheck>()
    private val listeners = ConcurrentHashMap<String, AppStatusEventListener>()

    init {
        checks.forEach { it.register(this) }
    }

    /** The current events of the kinds the listener names. */
    fun statuses(listener: AppStatusEventListener): List<AppStatusCheck> {
        val classes = listener.getEventClasses()
        return (checks.filter { it() != it.isSatisfied }.map { it.status } + posted)
            .distinct()
            .filter { event -> classes.any { it.isInstance(event) } }
    }

    fun register(id: String, listener: AppStatusEventListener) {
        listeners[id] = listener
    }

    fun unregister(id: String) {
        listeners.remove(id)
    }

    /** The listener's window came back to the front: it gets the current events again. */
    fun onFocusChanged(listener: AppStatusEventListener) {
        listener.onAppStatusEvents(statuses(listener))
    }

    /** An event happened; an event of the same kind already held moves to the end. */
    fun post(event: AppStatusCheck) {
        posted.remove(event)
        posted.add(event)
        notifyListeners()
    }

    fun onEventTapped(event: AppStatusCheck) {
        if (posted.remove(event)) notifyListeners()
    }

    override fun onStatusChanged(status: AppStatusCheck, value: Boolean) = notifyListeners()

    private fun notifyListeners() {
        listeners.values.forEach { it.onAppStatusEvents(statuses(it)) }
    }
}
