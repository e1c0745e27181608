/*
 * Where in the app each call was placed from (the dialer, a contact, a retry...), by call id.
 */
package shared

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CallTriggerData @Inject constructor() {
    private val sources = ConcurrentHashMap<String, String>()

    fun record(callId: String, source: String) {
        sources[callId] = source
    }

    fun getSource(callId: String): String? = sources[callId]
}
