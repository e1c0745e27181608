/*
 * Holds the live captions of each call as EventProcessor publishes them, and hands every new list
 * to the registered listeners (the connected-call screen). Listeners are held weakly.
 */
package shared

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import o.CaptionMessage

@Singleton
class LiveCaptionRegistrar @Inject constructor() {
    private val messages = ConcurrentHashMap<String, List<CaptionMessage>>()
    private val listeners = WeakHashMap<LiveCaptionsListener, Unit>()

    fun register(listener: LiveCaptionsListener) = synchronized(listeners) { listeners[listener] = Unit }

    fun unregister(listener: LiveCaptionsListener) = synchronized(listeners) { listeners.remove(listener) }

    fun getMessagesForCallId(callId: String): List<CaptionMessage> = messages[callId].orEmpty()

    fun publish(callId: String, captions: List<CaptionMessage>) {
        messages[callId] = captions
        synchronized(listeners) { listeners.keys.toList() }.forEach { it.onMessagesUpdated(callId, captions) }
    }

    fun clear() {
        messages.clear()
    }
}
