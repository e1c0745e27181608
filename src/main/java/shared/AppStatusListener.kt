/*
 * Hears the app status events of the kinds it subscribes to from StatusCenter.
 */
package shared

import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import kotlin.reflect.KClass

interface AppStatusListener {
    val subscribedEventTypes: List<KClass<out AppStatusCheck>>

    fun onStatusEvents(events: List<AppStatusCheck>)
}
